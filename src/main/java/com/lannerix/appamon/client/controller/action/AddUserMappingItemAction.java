/*
 * Swing action that adds the mapping item currently entered in a MappingDialog to that dialog's
 * mapping table. When triggered, it reads the dialog's current data. If the table model already
 * has an entry with the same getCbValue description, it shows an error dialog and adds nothing.
 * Otherwise it marks the item active and passes it back to the dialog.
 */
package com.lannerix.appamon.client.controller.action;

import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.view.MappingDialog;
import com.lannerix.appamon.model.MappingData;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddUserMappingItemAction extends AbstractAction {
    private static final Logger log = LoggerFactory.getLogger(AddUserMappingItemAction.class);
    private MappingDialog mappingDialog;

    public MappingDialog getMappingDialog() {
        return mappingDialog;
    }

    public void setMappingDialog(MappingDialog mappingDialog) {
        this.mappingDialog = mappingDialog;
    }

    /**
     * The dialog can be replaced later through setMappingDialog; actionPerformed reads it through
     * the getter on every call, so the latest one is used.
     */
    public AddUserMappingItemAction(String name, MappingDialog mappingDialog){
        super(name);
        this.mappingDialog = mappingDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
         log.info("Adding user mapping item");
         MappingData currentMappingData = getMappingDialog().getCurrentMappingData();
        // A null current item ends the action silently, with no error shown and nothing added.
        if ( currentMappingData != null) {
            if ( getMappingDialog().getTableModel().isDescriptionExists(currentMappingData.getCbValue())){
                ClientUtils.showErrorMsg(getMappingDialog(), "תאור זה כבר קיים, אנא עדכן את הרשומה בטבלת המיפויים");
            } else {
                // The item is set active only after the duplicate check passes, so a rejected item
                // keeps its original active flag.
                currentMappingData.setActive(true);
                getMappingDialog().addUserMappingItem(currentMappingData);
            }
        }
    }

}
