/*
 * Callback contract through which a mapping table model reports an error message or asks a
 * listener to remove one row.
 */
package com.lannerix.appamon.client.controller;

import com.lannerix.appamon.client.controller.event.MappingTableErrorEvent;
import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;

public interface MappingTableModelListener {
    void tableEventErrorReceived(MappingTableErrorEvent errorEvent);
    void tableEventRemoveRowReceived(MappingTableRemoveRowEvent event);
}
