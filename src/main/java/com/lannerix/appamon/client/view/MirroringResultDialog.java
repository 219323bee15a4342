/*
 * Shows a dialog for one result file: a right-to-left table lists, for each record type, the
 * earliest and latest dates found in the file's read stats. Below the table, the user can edit a
 * prefilled date range and choose how records outside that range are handled. Pressing create
 * passes the range and the chosen option to ShamirService.createShamirAfterPrepare, then reports
 * success or failure and closes the dialog. The constructor stores the collaborators and builds
 * tableData before init() lays out the panels, because both the table model and the date-range
 * panel read that list.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.client.view.component.DefaultHeaderRenderer;
import com.lannerix.appamon.exception.PamonimCreateFileException;
import com.lannerix.appamon.model.DateRangeOptionsEnum;
import com.lannerix.appamon.model.PamonimConstants;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.model.stats.DateRangePojo;
import com.lannerix.appamon.model.stats.TypeDateRangePojo;
import com.lannerix.appamon.service.GeneralUtils;
import com.lannerix.appamon.service.ShamirService;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements PamonimConstants so that DATE_FORMAT can be used unqualified, both for the table
 * formatter and for the two date fields.
 */
public class MirroringResultDialog extends JDialog implements PamonimConstants {
    
    private static final Logger log = LoggerFactory.getLogger(MirroringResultDialog.class);

    private PamonimExcelResultFile 	shamirFile;
    private ShamirService 			shamirService;
    private String 					resultPath;	
    private String 					newFileName;
    private ServerConfiguration 	config;
    
    /**
     * One formatter is reused for every date cell the table model returns; each date field creates
     * its own formatter instead.
     */
    private SimpleDateFormat 		simpleDateFormat 	= new SimpleDateFormat(DATE_FORMAT);
    
    private JFormattedTextField 		fromDateTf;
    private JFormattedTextField 		toDateTf;
    private ButtonGroup 			optionsBG;
    
    /**
     * Rows for the table, one per type with its earliest and latest dates; the table model reads
     * this list live through getTableData() rather than copying it.
     */
    private ArrayList<TypeDateRangePojo> tableData;

    public MirroringResultDialog(Frame owner, PamonimExcelResultFile shamirFile, ShamirService shamirService, String resultPath, String newFileName, ServerConfiguration config) {
        super(owner);
        this.shamirFile		= shamirFile;
        this.shamirService		= shamirService;
        this.resultPath			= resultPath;
        this.newFileName		= newFileName;
        this.config				= config;
        
        // This must run before init(), since createDateRangePanel and the table model both call
        // getTableData() while the panels are built.
        this.tableData			= GeneralUtils.createTypeDateRangeFromStats(getShamirFile().getReadStats());
        
        init();

    }


	public ButtonGroup getOptionsBG() {
		return optionsBG;
	}


	public void setOptionsBG(ButtonGroup optionsBG) {
		this.optionsBG = optionsBG;
	}


	public JFormattedTextField getFromDateTf() {
		return fromDateTf;
	}


	public void setFromDateTf(JFormattedTextField fromDateTf) {
		this.fromDateTf = fromDateTf;
	}


	public JFormattedTextField getToDateTf() {
		return toDateTf;
	}


	public void setToDateTf(JFormattedTextField toDateTf) {
		this.toDateTf = toDateTf;
	}


	public ArrayList<TypeDateRangePojo> getTableData() {
		return tableData;
	}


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


	public SimpleDateFormat getSimpleDateFormat() {
		return simpleDateFormat;
	}

	private void init() {

        // Setting properties 
        setSize(500,230);
        setTitle("תוצאות שיקוף");
        
        // The orientation is set before any panel is added, then the header, table and bottom
        // panels are stacked north to south.
        applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createHeaderPanel(), BorderLayout.NORTH);
        mainPanel.add(createTablePanel(), BorderLayout.CENTER);
        mainPanel.add(createBottomPanel(), BorderLayout.SOUTH);

        add(mainPanel);

    }
	
	/**
	 * Stacks three rows: the editable date range, the out-of-range options and the buttons; each
	 * is built by its own factory method.
	 */
	private JPanel createBottomPanel() {
		JPanel bottomPanel 	= new JPanel(new BorderLayout());
		JPanel buttonsPanel 	= createButtonsPanel();
		JPanel dateRangePanel	= createDateRangePanel();
		JPanel optionsPanel	= createOptionsPanel();
		
		bottomPanel.add(dateRangePanel, BorderLayout.NORTH);
		bottomPanel.add(optionsPanel, BorderLayout.CENTER);
		bottomPanel.add(buttonsPanel, BorderLayout.SOUTH);
		
		return bottomPanel;
	}
	
	/**
	 * Each radio button's action command is the name() of a DateRangeOptionsEnum constant, so the
	 * create handler can turn the selected button back into the enum with valueOf.
	 */
	private JPanel createOptionsPanel() {
		JPanel panel	= new JPanel();
		JLabel optionsLb = new JLabel("עבור רשומות מחוץ לטווח:");
		JRadioButton noButton = new JRadioButton("הצג ללא שינוי");
		noButton.setActionCommand(DateRangeOptionsEnum.SHOW_ALL.name());  
		
		JRadioButton mapButton = new JRadioButton("סמן 'לא לסיווג'");
		mapButton.setActionCommand(DateRangeOptionsEnum.MAP_NOT_RELEVANT.name());
		
		JRadioButton mapAndMoveButton = new JRadioButton("סמן 'לא לסיווג' ועבר לסוף הרשימה");
		mapAndMoveButton.setActionCommand(DateRangeOptionsEnum.MAP_AND_MOVE.name());
		// One button starts selected, and clicking cannot clear a radio button in a group, so
		// getSelection() in the create handler has a button to return.
		mapAndMoveButton.setSelected(true);

		// The group is kept in a field because the create handler reads the current selection from
		// it later, not from the buttons.
		setOptionsBG(new ButtonGroup());
		getOptionsBG().add(noButton);
		getOptionsBG().add(mapButton);
		getOptionsBG().add(mapAndMoveButton);
			
		panel.add(noButton);
		panel.add(mapButton);
		panel.add(mapAndMoveButton);
		panel.add(optionsLb);
		
		return panel;
	}

	private JPanel createDateRangePanel() {
		JPanel dateRangePanel	= new JPanel();
		
		JLabel dateRangeLabel 	= new JLabel("טווחי התאריכים :");
		// The recommended range is derived from the table rows; its from and to dates prefill the
		// two fields, and its month count is shown in the label.
		DateRangePojo recommendedDateRange	= GeneralUtils.getRecommendedDateRange(getTableData());
		// Giving the field a SimpleDateFormat with DATE_FORMAT makes it parse typed text into a
		// Date, which is why the handler can cast getValue() to Date.
		setFromDateTf(new  JFormattedTextField(new SimpleDateFormat(DATE_FORMAT)));
		getFromDateTf().setValue(recommendedDateRange.getFromDate());
		JLabel seperatorLabel		= new JLabel("-");
		setToDateTf(new JFormattedTextField(new SimpleDateFormat(DATE_FORMAT)));
		getToDateTf().setValue(recommendedDateRange.getToDate());
		JLabel numberOfMonthsLb = new JLabel(" משקף מספר חודשים: "+recommendedDateRange.getNumberOfMonths()+"\t");

		dateRangePanel.add(numberOfMonthsLb);
		dateRangePanel.add(getFromDateTf());
		dateRangePanel.add(seperatorLabel);
		dateRangePanel.add(getToDateTf());
		dateRangePanel.add(dateRangeLabel);
		return dateRangePanel;
	}

	private JPanel createButtonsPanel() {
		JPanel buttonsPanel = new JPanel();
        // Create button
        JButton createBt = new JButton("צור");
        createBt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ev) {
            	// The wait cursor stays on through the whole creation call, which runs on the
            	// event thread, and is reset in the finally block.
            	MirroringResultDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            	try {
            		// A JFormattedTextField commits an edit by default when it loses focus, so
            		// text typed just before clicking create is normally committed by the time
            		// these values are read.
            		Date fromDate	= (Date)getFromDateTf().getValue();
            		Date toDate	= (Date)getToDateTf().getValue();
            		// The selected button's action command is an enum name (see
            		// createOptionsPanel), so valueOf maps it straight back to the option.
            		String actionCommand	= getOptionsBG().getSelection().getActionCommand();
            		getShamirService().createShamirAfterPrepare(getShamirFile(), getConfig(), fromDate, toDate, DateRangeOptionsEnum.valueOf(actionCommand));
            		String msg = null;
		            // msg stays null unless the file has empty sheets; in that case a warning
		            // built from the read stats is passed to the success message.
		            if(getShamirFile().hasEmptySheets()) {
		            	msg = ClientUtils.getCreationWarningMsg(getShamirFile().getReadStats());
		            }
	            	ClientUtils.showFileCreatedMsg(MirroringResultDialog.this, getResultPath(), getNewFileName(), msg);
            	} catch (PamonimCreateFileException e) {
            		log.error("Error:", e);
            		ClientUtils.showErrorMsg(MirroringResultDialog.this, "לא מצליח לייצר את הקובץ "+e.getFilePath());
            		return;
            	} catch (Throwable t) {
            		log.error("Unexpected error", t);
					ClientUtils.showErrorMsg(MirroringResultDialog.this, "תקלה לא צפויה");
            		return;
            	} finally {
            		MirroringResultDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            		dispose();
            	}
                
            }
        });

        // Cancel button
        JButton cancelBt = new JButton("בטל");
        cancelBt.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent arg0) {
                dispose();

            }
        });

        buttonsPanel.add(createBt);
        buttonsPanel.add(cancelBt);
		return buttonsPanel;
	}

	private JPanel createTablePanel() {
		JPanel tablePanel = new JPanel(new BorderLayout());
		
		
		 //Data
        AbstractTableModel tableModel = new AbstractTableModel() {

            String[] columnNames = { "תאריך מוקדם ביותר", "תאריך מאוחר ביותר", "סוג"};

            public int getRowCount() {
                return getTableData().size();
            }
            public int getColumnCount() {
                return columnNames.length;
            }
            // Column 0 formats getEarliestDate and column 1 formats getLatestDate, each returning
            // null when the date is missing. Any other index returns the type's display value. For
            // example, columnIndex 2 on a row gives getType().getDisplayValue().
            public Object getValueAt(int rowIndex, int columnIndex) {
            	TypeDateRangePojo typeDateRangePojo	= getTableData().get(rowIndex);
            	if(columnIndex==0) {
            		if(null==typeDateRangePojo.getEarliestDate()) {
            			return null;
            		}
                	return getSimpleDateFormat().format(typeDateRangePojo.getEarliestDate());
            	} else if(columnIndex==1) {
            		if(null==typeDateRangePojo.getLatestDate()) {
            			return null;
            		}
                	return getSimpleDateFormat().format(typeDateRangePojo.getLatestDate());
            	} else {
                   return typeDateRangePojo.getType().getDisplayValue();
            	}
            }
            public String getColumnName(int col) {
                return columnNames[col];
            }
        };
        
        JTable table = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);
        
        JTableHeader tableHeader = table.getTableHeader();
        // Header cells are drawn by DefaultHeaderRenderer instead of the table's standard header
        // renderer.
        tableHeader.setDefaultRenderer(new DefaultHeaderRenderer());
        
        // A single right-aligned renderer is shared by every column, so all cells, including the
        // formatted dates, align right.
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            table.getColumnModel().getColumn(i).setCellRenderer(rightRenderer);
        }

		
		tablePanel.add(tableHeader, BorderLayout.NORTH);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		return tablePanel;
	}


	/**
	 * A single-label caption shown above the table.
	 */
	private JPanel createHeaderPanel() {
		JPanel headerPanel = new JPanel();
		
		JLabel resultLb = new JLabel("טווח התאריכים מהשיקוף:");
		headerPanel.add(resultLb);
		return headerPanel;
	}
}
