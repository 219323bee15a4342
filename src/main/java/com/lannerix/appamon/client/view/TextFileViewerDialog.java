/*
 * Shows a read-only text resource from the classpath in a dialog owned by a frame. The constructor
 * hands straight to init, which sizes the dialog, builds a wrapped, right-to-left text area inside
 * a scroll pane, reads the resource line by line as UTF-8 and adds the scroll pane last.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.model.ClientConstants;

import java.awt.ComponentOrientation;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFileViewerDialog extends JDialog implements ClientConstants {

	private static final Logger log = LoggerFactory.getLogger(TextFileViewerDialog.class);		
    
	
    public TextFileViewerDialog(Frame owner, int width, int height, String resource, String title) {

        super(owner);

        init(width, height, resource, title);
    }

    public void init(int width, int height, String resource, String title) {
    	    	
        setTitle(title);

        setSize(width, height);

        JTextArea textArea = new JTextArea();

        JScrollPane scrollPane = new JScrollPane(textArea);

        textArea.setEditable(false);

        textArea.setLineWrap(true);

        textArea.setWrapStyleWord(true);

        textArea.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        DefaultCaret caret = (DefaultCaret)textArea.getCaret();

        // NEVER_UPDATE keeps the caret where it is while lines are appended, so the view stays at
        // the top of the text instead of following the last appended line.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        String inputLine;

        InputStreamReader isr = null;
        
        try {

            InputStream resourceAsStream = TextFileViewerDialog.class.getClassLoader().getResourceAsStream(resource);

            // The charset-name constructor declares UnsupportedEncodingException, an IOException,
            // which the catch below rethrows unchecked.
            isr = new InputStreamReader(resourceAsStream, "UTF-8");

        } catch (IOException e) {

            throw new RuntimeException(e);
        }

        // try-with-resources closes the reader, and with it the wrapped stream; a failure on close
        // is rethrown unchecked by the outer catch.
        try (BufferedReader in = new BufferedReader(isr)) {

            while (true) {

                try {

                    if ((inputLine = in.readLine()) == null) break;

                } catch (IOException e) {

                    throw new RuntimeException(e);
                }

                // readLine strips line terminators, so each line gets a newline back; an empty
                // resource leaves the area empty.
                textArea.append(inputLine + "\n");

            }

        } catch (IOException e) {

            throw new RuntimeException(e);
        }

        add(scrollPane);
    }
}
