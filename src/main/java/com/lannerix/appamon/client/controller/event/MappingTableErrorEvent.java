/*
 * Event object carrying one error message text for
 * MappingTableModelListener.tableEventErrorReceived.
 */
package com.lannerix.appamon.client.controller.event;

public class MappingTableErrorEvent {

    String message;

    public MappingTableErrorEvent (String message){
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
