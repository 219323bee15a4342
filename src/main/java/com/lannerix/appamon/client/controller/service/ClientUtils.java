/*
 * Static Swing helpers for the client: error and info message boxes, the application icon loaded
 * from the classpath, a confirm-then-delete for mapping table rows, a warning text listing sheets
 * with no records, and a post-creation dialog that can open the new file or its folder.
 */
package com.lannerix.appamon.client.controller.service;

import com.lannerix.appamon.client.model.MappingTableModel;
import com.lannerix.appamon.model.stats.SheetReadStats;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientUtils {
    private static final Logger log = LoggerFactory.getLogger(ClientUtils.class);
    public static void showErrorMsg(Component parent, String msg){
        JOptionPane.showMessageDialog(parent, msg, "שגיאה", JOptionPane.ERROR_MESSAGE);
    }

    public static void showInfoMsg(Component parentComponent, String text, String title){
        JOptionPane.showMessageDialog(parentComponent, text, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static ImageIcon getImageIcon(Class myClass){
        Toolkit t = Toolkit.getDefaultToolkit();
        // The leading slash makes Class.getResource resolve the path from the classpath root
        // rather than from the package of myClass.
        String imagePath = "/static/images/PamonimIcon.png";
        URL resource = myClass.getResource(imagePath);
        Image image = t.getImage(resource);
        ImageIcon img = new ImageIcon(image);
        return img;
    }

    public static void tryToRemoveMappingTableRow(int rowNumber, MappingTableModel model, Component parentComponent){
        Object[] choices = { "כן", "לא" };
        Object defaultChoice = choices[0];
        int option = JOptionPane.showOptionDialog(parentComponent,
                "האם למחוק את הרשומה?", "אישור מחיקה",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                choices, defaultChoice);
        // YES_OPTION is 0, the index of the first custom choice; picking the second choice (1) or
        // closing the dialog (-1) leaves the row in place.
        if (option == JOptionPane.YES_OPTION)
        {
            model.removeRow(rowNumber);
        }
        else
        {
           log.info("User cancelled the dialog");
        }
    }

    public static String getCreationWarningMsg(ArrayList<SheetReadStats> sheetReadStats) {
        // The header text is returned even when no sheet matches, so the result is never empty.
        String message = "\nלא הצלחתי למצוא רשומות בלשוניות הבאות (יש לודא שאין בהם רשומות רלוונטיות):\n";
        for ( SheetReadStats stats : sheetReadStats){
            // Only sheets where zero original records were read are listed, one line each, with
            // file name and sheet name separated by a tab.
            if ( stats.getOriginalRecordsNumber() == 0 ){
                message += "\n קובץ: " +  stats.getOriginalFileName() + "\t לשונית: " + stats.getOriginalFileSheet();
            }
        }
        return message;
    }

    public static void showFileCreatedMsg(Component parent, String path, String fileName, String msg){
        String fullFileName = path + File.separator + fileName;
        Object[] choices = { "סגור", "פתח קובץ" };
        Object defaultChoice = choices[0];
        String dialogMsg = "קובץ נוצר בהצלחה:" + fullFileName;
        if (msg != null ){
            dialogMsg += "\n"+  msg;
        }
        int option = JOptionPane.showOptionDialog(parent,
                dialogMsg, "קובץ נוצר", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                choices, defaultChoice);
        // With custom choices the result is the button position: 0 for the first (close), 1 for
        // the second (open file), -1 if the dialog is dismissed, so only 1, equal to NO_OPTION,
        // opens the file.
        if (option != JOptionPane.NO_OPTION)
        {
            log.debug("User cancelled the dialog");
        }
        else
        {
            try {
                Desktop.getDesktop().open(new File(fullFileName));
            }catch(Exception e){
                log.error("Cannot open excel file" + fullFileName, e);
                // If opening the file fails for any reason, the containing folder is opened
                // instead; a failure there is rethrown unchecked.
                try {
                    Desktop.getDesktop().open(new File(path));
                }catch(IOException ex){
                    log.error("Cannot open folder" + path, ex);
                    throw new RuntimeException(ex);
                }
            }
        }
    }
}
