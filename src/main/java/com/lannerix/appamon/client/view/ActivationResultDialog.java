/*
 * Modal right-to-left dialog that shows the date range found per type in a prepared result file
 * and lets the user pick a month before creating the activation output. The constructor derives
 * the table rows from the file's read statistics, then init stacks a header label, the table, and
 * a bottom area with twelve month radio buttons above Create and Cancel buttons. Create passes the
 * selected month number to ShamirService, reports success (with a warning when the file has empty
 * sheets) or an error, and closes the dialog in every case; Cancel only closes it.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.client.model.ShamirResultTableModel;
import com.lannerix.appamon.client.view.component.DefaultHeaderRenderer;
import com.lannerix.appamon.exception.PamonimCreateFileException;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.stats.TypeDateRangePojo;
import com.lannerix.appamon.service.GeneralUtils;
import com.lannerix.appamon.service.ShamirService;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivationResultDialog extends JDialog implements PamonimConstants {
    private static final Logger log = LoggerFactory.getLogger(ActivationResultDialog.class);

    private PamonimExcelResultFile shamirFile;
    private ShamirService shamirService;
    private String resultPath;
    private String newFileName;
    private ServerConfiguration config;
    private ArrayList<TypeDateRangePojo> tableData;
    /**
     * Holds the twelve month buttons; it is filled in createMonthsPanel during init and read by
     * the Create handler, so it exists before any click can happen.
     */
    private ButtonGroup monthsBG;

    public PamonimExcelResultFile getShamirFile() {
        return shamirFile;
    }

    public ShamirService getShamirService() {
        return shamirService;
    }

    public String getResultPath() {
        return resultPath;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public ServerConfiguration getConfig() {
        return config;
    }

    public ArrayList<TypeDateRangePojo> getTableData() {
        return tableData;
    }

    public ButtonGroup getMonthsBG() {
        return monthsBG;
    }

    public void setMonthsBG(ButtonGroup monthsBG) {
        this.monthsBG = monthsBG;
    }

    public ActivationResultDialog(Frame owner, PamonimExcelResultFile shamirFile, ShamirService shamirService,
                                  String resultPath, String newFileName, ServerConfiguration config) {
        super(owner);

        this.shamirFile = shamirFile;
        this.shamirService = shamirService;
        this.resultPath = resultPath;
        this.newFileName = newFileName;
        this.config = config;
        // Rows are computed once, here, from the read stats; the table does not follow later
        // changes to those stats.
        this.tableData = GeneralUtils.createTypeDateRangeFromStats(getShamirFile().getReadStats());

        // init runs before setLocationRelativeTo so that the dialog already has its 500x450 size
        // when it is centred over the owner.
        init();
        setLocationRelativeTo(owner);
    }

    private void init() {
        // Being modal, showing this dialog blocks the caller until dispose is called.
        setModal(true);
        setSize(500, 450);
        setTitle("ביצוע");

        // This reaches only the components the dialog holds at this moment; the panels are added
        // afterwards, so the table relies on right-aligned renderers and the months panel applies
        // its own orientation.
        applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        JPanel mainPanel = new JPanel(new BorderLayout());

        mainPanel.add(createHeaderPanel(), BorderLayout.NORTH);
        mainPanel.add(createTablePanel(), BorderLayout.CENTER);
        mainPanel.add(createBottomPanel(), BorderLayout.SOUTH);

        add(mainPanel);
    }

    private JPanel createHeaderPanel() {
        JPanel headerPanel = new JPanel();

        JLabel resultLb = new JLabel("טווח התאריכים לביצוע:");

        headerPanel.add(resultLb);

        return headerPanel;
    }

    private JPanel createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());

        //create a table with Scroll
        AbstractTableModel tableModel = new ShamirResultTableModel(getTableData());
        JTable table = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);

        //set up the table header
        JTableHeader tableHeader = table.getTableHeader();
        tableHeader.setDefaultRenderer(new DefaultHeaderRenderer());

        //adjust all columns to RTL
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
        // One renderer instance is shared by every column, counted from the model, which gives
        // three columns.
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
        }

        //arrange JPanels
        tablePanel.add(tableHeader, BorderLayout.NORTH);
        // The header is placed explicitly above the scroll pane inside the same panel.
        tablePanel.add(scrollPane, BorderLayout.CENTER);

        return tablePanel;
    }

    private JPanel createBottomPanel() {
        JPanel bottomPanel = new JPanel(new BorderLayout());

        JPanel buttonsPanel = createButtonsPanel();
        JPanel monthsPanel = createMonthsPanel();

        bottomPanel.add(monthsPanel, BorderLayout.NORTH);
        bottomPanel.add(buttonsPanel, BorderLayout.SOUTH);

        return bottomPanel;
    }

    private JPanel createMonthsPanel() {
        JPanel result = new JPanel(new BorderLayout());

        JLabel monthsLb = new JLabel("בחר חודש ביצוע:");

        result.add(monthsLb, BorderLayout.NORTH);

        //create panel for the radio buttons
        JPanel monthRBPanel = new JPanel(new GridLayout(2, 6));
        setMonthsBG(new ButtonGroup());
        for (int i = 1; i < 13; i++) {
            final Month month = Month.of(i);
            // Labels are the full month names in the he-IL locale.
            final JRadioButton radioButton = new JRadioButton(
                    month.getDisplayName(
                            TextStyle.FULL,
                            Locale.forLanguageTag("he-IL")
                    )
            );
            //check first item
            if (i == 1) {
                // Pre-selecting January means the group always has a selection, because grouped
                // radio buttons cannot be cleared by clicking, so getSelection in the Create
                // handler never returns null.
                radioButton.setSelected(true);
            }

            // The action command carries the month number, for example "3" for the third button,
            // which the Create handler parses back to 3.
            radioButton.setActionCommand("" + i); //adding month index

            getMonthsBG().add(radioButton);
            monthRBPanel.add(radioButton);
        }
        result.add(monthRBPanel, BorderLayout.CENTER);

        result.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        return result;
    }


    private JPanel createButtonsPanel() {
        JPanel buttonsPanel = new JPanel();

        //create BUTTONS
        JButton createBt = new JButton("צור");
        createBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The wait cursor covers the blocking creation call, which runs on the event
                // thread inside this handler.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    String actionCommand = getMonthsBG().getSelection().getActionCommand();
                    // The selected month number, from 1 to 12, is passed as it is to the service
                    // together with the file and configuration.
                    getShamirService().createActivationAfterPrepare(getShamirFile(), getConfig(), Integer.parseInt(actionCommand));
                    String msg = null;

                    // Warning text is built only when the file has empty sheets; otherwise msg
                    // stays null when passed on.
                    if (getShamirFile().hasEmptySheets()) {
                        msg = ClientUtils.getCreationWarningMsg(getShamirFile().getReadStats());
                    }

                    ClientUtils.showFileCreatedMsg(ActivationResultDialog.this, getResultPath(), getNewFileName(), msg);
                } catch (PamonimCreateFileException ex) {
                    log.error("Error:", ex);
                    // The message includes the path of the file that could not be created, taken
                    // from the exception.
                    ClientUtils.showErrorMsg(ActivationResultDialog.this, "לא מצליח לייצר את הקובץ " + ex.getFilePath());
                } catch (Throwable t) {
                    log.error("Unexpected error", t);
                    ClientUtils.showErrorMsg(ActivationResultDialog.this, "תקלה לא צפויה");
                } finally {
                    // The cursor is reset and the dialog disposed in every outcome, so a failed
                    // creation also closes the dialog and a retry needs it reopened.
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    dispose();
                }
            }
        });

        JButton cancelBt = new JButton("בטל");
        cancelBt.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Cancel closes the dialog without creating anything.
                dispose();
            }
        });

        //adding JButtons to JPanel
        buttonsPanel.add(createBt);
        buttonsPanel.add(cancelBt);

        return buttonsPanel;
    }
}
