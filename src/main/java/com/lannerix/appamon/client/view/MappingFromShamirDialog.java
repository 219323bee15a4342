/*
 * Modal right-to-left Swing dialog that reads mapping rows from a file the user picks, shows them
 * in an editable MappingTable and saves them through MappingService. The user picks a file with
 * the chooser, which fills the text field and loadFilePath. The execute button reads the text
 * field, passes it to ShamirMapperService and loads the resulting list into the table model. Edits
 * to the model mark the dialog dirty, and a change of category clears the sub-category. Save
 * validates the rows before persisting them. One lazily created MappingTableModel is shared by the
 * table, the listeners and save.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.controller.MappingTableModelListener;
import com.lannerix.appamon.client.controller.event.MappingTableErrorEvent;
import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;
import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.client.model.MappingTableMode;
import com.lannerix.appamon.client.model.MappingTableModel;
import com.lannerix.appamon.client.view.component.MappingTable;
import com.lannerix.appamon.client.view.component.PamonimDialog;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.exception.PamonimUnsupportedExtentionException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.service.MappingService;
import com.lannerix.appamon.service.ShamirMapperService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MappingFromShamirDialog extends PamonimDialog implements ClientConstants, MappingTableModelListener {
	
	private static final Logger log = LoggerFactory.getLogger(MappingFromShamirDialog.class);
	/**
	 * Icon applied to the file chooser's dialog window in createExecutePanel.
	 */
	private ImageIcon img = ClientUtils.getImageIcon(getClass());
	
	private MappingService mappingService;
	private ShamirMapperService shamirMapperService;

	private String loadFilePath;
	private JTextField loadTf;
	private MappingTable table;
	
	private MappingTableModel tableModel;
	
	/**
	 * Both services and the path must be assigned before init() runs. init() calls
	 * getTableModel(), which reads getMappingService(), so calling init() earlier would build the
	 * model with a null service.
	 */
	public MappingFromShamirDialog(Frame frame, String loadFilePath, MappingService mappingService, ShamirMapperService shamirMapperService) throws PamonimReadFileException {
		super(frame);
		this.shamirMapperService = shamirMapperService;
		this.mappingService = mappingService;
		this.loadFilePath = loadFilePath;
		init();
	}
	
	public ShamirMapperService getShamirMapperService() {
		return shamirMapperService;
	}

	public MappingService getMappingService() {
		return mappingService;
	}

	/**
	 * Creates the model on first call (from init) and returns that same instance afterwards. The
	 * checked read failure is logged and rethrown unchecked, so a failure escapes the constructor
	 * as a RuntimeException.
	 */
	public MappingTableModel getTableModel() {
		if (null == tableModel) {
			try {
				tableModel = new MappingTableModel(getMappingService(), MappingTableMode.SHMAIR);
			} catch (PamonimReadFileException e) {
				log.error("Failed to create mapping table model", e);
				throw new RuntimeException(e);
			}
		}
		return tableModel;
	}
	
	public MappingTable getTable() {
		return table;
	}
	public String getLoadFilePath() {
		return loadFilePath;
	}
	public void setLoadFilePath(String loadFilePath) {
		this.loadFilePath = loadFilePath;
	}

	public JTextField getLoadTf() {
		return loadTf;
	}
	
	private void init() throws PamonimReadFileException {
		log.info("init started");
		this.setModal(true);
		this.setTitle("מיפויים משמיר");
		this.setSize(800, 700);
		// Registers this dialog so that model errors reach tableEventErrorReceived.
		getTableModel().addTableModelErrorListener(this);
	
		log.info("createMainPanel started");
		createMainPanel();
		log.info("createMainPanel ended");
		
		this.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		
		handleCloseDialogLogic();
		
		log.info("finished init");
	}
	
	private void createMainPanel() throws PamonimReadFileException {
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		
		JPanel executePanel = createExecutePanel();
		JPanel tablePanel = createTablePanel();
		JPanel buttonPanel = createButtonPanel();
		
		mainPanel.add(executePanel, BorderLayout.NORTH);
		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		add(mainPanel);
	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		
		JButton saveBt = new JButton("שמור");
		saveBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// validate() returns a row index, or a negative value when every row passes. On a
				// hit, nothing is saved and the sub-category cell of that row is selected and
				// focused so the user lands on the cell to fix.
				int invalidRow = getTableModel().validate();
				if (invalidRow >= 0) {
					ClientUtils.showErrorMsg(MappingFromShamirDialog.this, "לא ניתן לשמור, בטבלה יש שורה עם 'בחר' בשם סעיף");
					getTable().changeSelection(invalidRow, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM, false, false);
					getTable().requestFocus();
					return;
				}

				try {
					// The wait cursor is set on the parent window, and the finally block restores
					// the default even when saving throws.
					MappingFromShamirDialog.this.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					
					getMappingService().saveShamirMapping(getTableModel().getMappingList());
					// The dirty flag is cleared only after the save call returns. Any failure
					// leaves it set, because control jumps to the catch first.
					setDirty(false);
					
					ClientUtils.showInfoMsg(MappingFromShamirDialog.this, "מיפוי נשמר בהצלחה", "שמירה");
				} catch (Exception ex) { 
					log.error("Cannot save mapping file", ex);
					ClientUtils.showErrorMsg(MappingFromShamirDialog.this, "תקלה בשמירת הנתונים, לא ניתן לשמור");
					
				} finally {
					MappingFromShamirDialog.this.getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});	
		
		buttonPanel.add(saveBt);

		JButton closeBt = new JButton("סגור");
		buttonPanel.add(closeBt);
		closeBt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Posting WINDOW_CLOSING instead of disposing sends the Close button through the
				// same path as the window's own close control, so any installed window listeners
				// run.
				Toolkit.getDefaultToolkit( ).getSystemEventQueue( )
		        .postEvent( new WindowEvent( MappingFromShamirDialog.this, WindowEvent.WINDOW_CLOSING ) );
			}
		});
		
		return buttonPanel;
	}

	private JPanel createTablePanel() throws PamonimReadFileException {
		JPanel tablePanel = new JPanel(new BorderLayout());
		createTable(tablePanel);
		return tablePanel;
	}

	private void createTable(JPanel tablePanel) throws PamonimReadFileException {
		log.info("creating table");
		// The table wraps the same model instance returned by getTableModel(), so save and the
		// listeners see the rows the user edits.
		table = new MappingTable(getTableModel(), this.getMappingService(), MappingTableMode.SHMAIR);
		// Lets the table forward remove-row and error events to this dialog.
		getTable().addMappingTableModelListener(this);
		JScrollPane scrollPane = new JScrollPane(getTable());
		JTableHeader tableHeader = getTable().getTableHeader();
		tablePanel.add(tableHeader, BorderLayout.NORTH);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		
		// Fires for every model change, including a full reload by setMappingList, so loading a
		// file also marks the dialog dirty.
		getTableModel().addTableModelListener(new TableModelListener(){

			@Override
			public void tableChanged(TableModelEvent e) {
				setDirty(true);
				int row = e.getFirstRow();
		        // For whole-table changes Swing reports TableModelEvent.ALL_COLUMNS (-1), which
		        // never equals the category column, so the reset below applies only to single-cell
		        // category edits.
		        int column = e.getColumn();
		        log.info("Table changed row=" + row + " column=" +column);
		        TableModel model = (TableModel)e.getSource();
		        		        
		        if (column == MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM) {
		        	// reset column 2 to the "choose" placeholder so the user picks it again
		        	model.setValueAt(CHOSE_TEXT, row, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM);
		        	// If the model fires an event for the write above, that event carries the
		        	// sub-category column, so this branch does not run again and no loop forms.
		        	getTable().changeSelection(row, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM, false, false);
		        	getTable().requestFocus();
		        }
			}
		});
	}

	private JPanel createExecutePanel() {
		JPanel executePanel = new JPanel();
		loadTf = new JTextField("");
		loadTf.setColumns(60);
		loadTf.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		loadTf.setHorizontalAlignment(JTextField.LEFT);
		JButton loadBt = new JButton("בחר קובץ שמיר");
		loadBt.setHorizontalAlignment(JTextField.RIGHT);
        loadBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
		        log.info("createFilesSelectionButton clicked");
		        // The chooser starts at the last chosen path.
		        JFileChooser jfc = new JFileChooser(new File(getLoadFilePath())){
					@Override
					protected JDialog createDialog(Component parent) throws HeadlessException {
						JDialog dialog = super.createDialog(parent);
						dialog.setIconImage(img.getImage());
						return dialog;
					}
				};
		        jfc.setMultiSelectionEnabled(false);
		        
		        int returnValue = jfc.showOpenDialog(null);
		        if (returnValue == JFileChooser.APPROVE_OPTION) {
		          File selectedFile = jfc.getSelectedFile();
		          getLoadTf().setText(selectedFile.getAbsolutePath());
		          // Stores the path so the next chooser opens there. Execute reads the text field,
		          // not this field, so a path typed by hand is also used.
		          setLoadFilePath(selectedFile.getAbsolutePath());
		        }

			}
		});
        JButton executeButton = new JButton("הפעל");
        executeButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("Execute pressed");
				String text = getLoadTf().getText();
				try{
					// Here the wait cursor goes on the dialog itself, while save sets it on the
					// parent window. The finally block restores it in both error cases.
					MappingFromShamirDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					List<MappingData> mapsFromShamir = getShamirMapperService().getMapsFromShamir(text);
					// There are three outcomes. A null result means the file was not of the
					// expected kind. A non-empty list replaces the table contents. An empty list
					// leaves the table unchanged and only shows an info message.
					if (null == mapsFromShamir) {
						ClientUtils.showErrorMsg(MappingFromShamirDialog.this, "תקלה, הקובץ שנבחר אינו קובץ שמיר-" + text);
					} else if (mapsFromShamir.size() > 0) {
						getTableModel().setMappingList(mapsFromShamir);
					} else {
						ClientUtils.showInfoMsg(MappingFromShamirDialog.this.getParent(), "לא נמצאו רשומות למפות בשמיר שנבחר", "לא נמצאו רשומות");
					}
				} catch (PamonimReadFileException ex) {
					log.error("Cannot read file " + text, ex);
					ClientUtils.showErrorMsg(MappingFromShamirDialog.this, "תקלה, לא ניתן לקרוא את הקובץ-" + ex.getFile());
				} catch (PamonimUnsupportedExtentionException ex) {
					log.error("File type not supported " + text, ex);
					// The message lists the accepted spreadsheet extensions and names the rejected
					// one taken from the exception.
					ClientUtils.showErrorMsg(MappingFromShamirDialog.this, "תקלה, תומך רק בקבצי XLS, XLSX או XLSM. לא תומך בקובץ מסוג-" + ex.getExtention());
				} finally {
					MappingFromShamirDialog.this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
				
			}
		});
        
        executePanel.add(loadBt);
		executePanel.add(loadTf);
		executePanel.add(executeButton);
		
		return executePanel;
	}

	@Override
	public void tableEventErrorReceived(MappingTableErrorEvent event) {
		// Shows the message carried by an error event from the table, with this dialog as owner.
		ClientUtils.showErrorMsg(this, event.getMessage());
	}

	@Override
	public void tableEventRemoveRowReceived(MappingTableRemoveRowEvent event) {
		// Hands the row number, the shared model and this dialog as owner to ClientUtils, which
		// carries out the removal.
		ClientUtils.tryToRemoveMappingTableRow(event.getRowNumber(), getTableModel(), this);
	}
	
}
