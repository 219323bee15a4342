/*
 * Event object carrying one row number for MappingTableModelListener.tableEventRemoveRowReceived
 * to remove.
 */
package com.lannerix.appamon.client.controller.event;

public class MappingTableRemoveRowEvent {

    private int rowNumber;

    public MappingTableRemoveRowEvent(int rowNumber) {
        this.rowNumber = rowNumber;
    }

    public int getRowNumber() {
        return rowNumber;
    }
}
