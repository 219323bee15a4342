/*
 * Base dialog that holds a dirty flag. Closing does nothing special until handleCloseDialogLogic
 * is called. After that, a clean dialog is disposed at once. A dirty one shows a two-choice prompt
 * and is disposed only when the first choice is picked.
 */
package com.lannerix.appamon.client.view.component;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This abstract class deal with dialogs that might be set to be dirty and 
 * requires approval before they closed
 */

public abstract class PamonimDialog extends JDialog {

	private static final Logger log = LoggerFactory.getLogger(PamonimDialog.class);

	/**
	 * Starts false, so a new dialog closes without a prompt.
	 */
	private boolean dirty = false;

	public boolean isDirty() {
		
		return dirty;
	}

	public void setDirty(boolean dirty) {
		
		this.dirty = dirty;
	}

	public PamonimDialog(Frame owner) {
		super(owner);
	}

	public void handleCloseDialogLogic() {

		// Stops the window from closing by itself, so it closes only through the listener's
		// dispose calls.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {

				if (isDirty()) {
					
					Object[] choices = {"כן", "לא"};

					Object defaultChoice = choices[0];
					
					int option = JOptionPane.showOptionDialog(PamonimDialog.this,
											                  "נתונים לא נשמרו, האם לצאת?",
											                  "אישור יציאה",
											                  JOptionPane.YES_NO_OPTION,
											                  JOptionPane.QUESTION_MESSAGE,
											                  null,
											                  choices,
											                  defaultChoice);

					// The first choice returns index 0, which equals YES_OPTION. Closing the
					// prompt returns CLOSED_OPTION (-1) and keeps the dialog open, just like the
					// second choice.
					if (option == JOptionPane.YES_OPTION) {											
						
						dispose();
					
					} else {
						
						log.debug("User cancelled the dialog");
					}

				} else {
					
					dispose();
				}
			}
		});
	}
}
