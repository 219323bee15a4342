/*
 * Shows a modal, right-to-left dialog with an editable mapping table built from a set of
 * MappingData and saves the rows the table marks as comparison-added. The constructor stores the
 * service and data before init(), because getTableModel() lazily builds the
 * ComparisonMappingTableModel from both when createTable() first asks for it. Each table edit sets
 * the dirty flag. A change in the category column resets the sub-category cell to CHOSE_TEXT and
 * moves the selection there. Save validates the rows, sends the flagged items to MappingService,
 * and closes the dialog by posting a window-closing event. The dialog also listens to the table's
 * error and remove-row events.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.controller.MappingTableModelListener;
import com.lannerix.appamon.client.controller.event.MappingTableErrorEvent;
import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;
import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.client.model.ComparisonMappingTableModel;
import com.lannerix.appamon.client.model.MappingTableMode;
import com.lannerix.appamon.client.model.MappingTableModel;
import com.lannerix.appamon.client.view.component.MappingTable;
import com.lannerix.appamon.client.view.component.PamonimDialog;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.service.MappingService;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("serial")
public class MappingFromComparisonDialog extends PamonimDialog implements ClientConstants, MappingTableModelListener {

	private static final Logger log = LoggerFactory.getLogger(MappingFromComparisonDialog.class);


	private ImageIcon img = ClientUtils.getImageIcon(getClass());

	private MappingService mappingService;
	private MappingTable table;
	private MappingTableModel tableModel;
	private Set<MappingData> data;


	public MappingFromComparisonDialog(Frame owner,
			MappingService mappingService,  Set<MappingData> data) {
		super(owner);
		this.mappingService = mappingService;
		this.data = data;

		init();
		setLocationRelativeTo(owner);
	}


	public Set<MappingData> getData() {
		return data;
	}

	public void setData(Set<MappingData> data) {
		this.data = data;
	}



	public ImageIcon getImg() {
		return img;
	}

	public void setImg(ImageIcon img) {
		this.img = img;
	}

	public MappingService getMappingService() {
		return mappingService;
	}

	public void setMappingService(MappingService mappingService) {
		this.mappingService = mappingService;
	}

	/**
	 * Builds the model on the first call only, so later setData or setMappingService calls do not
	 * rebuild it. A PamonimReadFileException is logged and rethrown unchecked, which makes table
	 * creation, and so the constructor, fail.
	 */
	public MappingTableModel getTableModel() {
		if (tableModel == null) {
			try {
				tableModel = new ComparisonMappingTableModel(getMappingService(),getData());
			} catch (PamonimReadFileException e) {
				log.error("Failed to create mapping table model", e);
				throw new RuntimeException(e);
			}
		}
		return tableModel;
	}

	public void setTableModel(MappingTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public MappingTable getTable() {
		return table;
	}

	public void setTable(MappingTable table) {
		this.table = table;
	}


	private void init() {
		log.info("init started");
		setModal(true);
		setTitle("מיפויים מהשוואה");
		setSize(885, 700);

		log.info("createMainPanel started");
		createMainPanel();
		log.info("createMainPanel ended");

		// Runs after createMainPanel() so the right-to-left orientation reaches every child
		// component that has already been added.
		applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		handleCloseDialogLogic();
		log.info("finished init");
	}

	private void createMainPanel(){
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		JPanel tablePanel = createTablePanel();
		JPanel buttonPanel = createButtonPanel();
		mainPanel.add(tablePanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		add(mainPanel);
	}

	private JPanel createTablePanel(){
		JPanel tablePanel = new JPanel(new BorderLayout());
		createTable(tablePanel);
		return tablePanel;
	}

	private void createTable(JPanel tablePanel){
		log.info("creating table");

		// Assigns the table field here because the model listener and the button handlers read it
		// later through getTable() and table.
		table = new MappingTable(getTableModel(), getMappingService(), MappingTableMode.COMPARISON);
		getTable().addMappingTableModelListener(MappingFromComparisonDialog.this);

		JScrollPane scrollPane = new JScrollPane(getTable());
		JTableHeader tableHeader = getTable().getTableHeader();
		tablePanel.add(tableHeader, BorderLayout.NORTH);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		// Every model change marks the dialog dirty. The setValueAt call below fires a further
		// event for the sub-category column, which marks the dialog dirty again but does not
		// recurse, since only the category column triggers the reset.
		getTableModel().addTableModelListener(new TableModelListener() {

			public void tableChanged(TableModelEvent e) {
				setDirty(true);
				int row = e.getFirstRow();
				int column = e.getColumn();
				log.info("Table changed row=" + row + " column=" + column);
				TableModel model = (TableModel) e.getSource();
				// For example, editing row 3 in the category column writes CHOSE_TEXT into row 3's
				// sub-category cell and selects that cell, so the user must pick a new
				// sub-category.
				if (column == MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM) {
					model.setValueAt(CHOSE_TEXT, row, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM);
					getTable().changeSelection(row, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM, false, false);
					table.requestFocus();
				}

			}
		});

	}

	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		JButton saveBt = new JButton("שמור");
		saveBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// validate() returns a negative number when every row is valid; otherwise it
				// returns the index of the offending row, which is selected and focused below.
				int invalidRow = getTableModel().validate();
				if (invalidRow >= 0){
					ClientUtils.showErrorMsg(MappingFromComparisonDialog.this,
							"לא ניתן לשמור, בטבלה יש שורה עם 'בחר' בשם סעיף");
					table.changeSelection(invalidRow, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM, false, false);
						table.requestFocus();
				}
				else{
					try{
						// The wait cursor on the parent is restored in the finally block whether
						// the save succeeds or throws.
						getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
						List<MappingData> fullList = getTableModel().getMappingList();
						List<MappingData> changeList = createChangeList(fullList);
						// When no row is flagged, nothing is sent to the service and no message is
						// shown, but the dirty flag is still cleared and the dialog still closes.
						if (changeList.size() > 0){
							getMappingService().saveShamirMapping(changeList);
							ClientUtils.showInfoMsg(MappingFromComparisonDialog.this,
									"מיפוי נשמר בהצלחה", "שמירה");
						}
						setDirty(false);
						closeDialog();
					}
					catch (Exception ex){
						log.error("Cannot save mapping file", ex);
						ClientUtils.showErrorMsg(MappingFromComparisonDialog.this,
								"תקלה בשמירת הנתונים, לא ניתן לשמור");
					}
					finally {
						getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				}
			}


		});
		buttonPanel.add(saveBt);

		JButton closeBt = new JButton("סגור");
		buttonPanel.add(closeBt);
		closeBt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeDialog();
			}
		});

		return buttonPanel;
	}

	/**
	 * Keeps only the items whose comparison-added flag is set, preserving their table order; for
	 * example, three rows with only the second flagged give a one-element list.
	 */
	private List<MappingData> createChangeList(List<MappingData> fullList){
		List<MappingData> result = new ArrayList<MappingData>();
		for (MappingData item: fullList){
			if (item.getIsComparisonAddedItem()){
				result.add(item);
			}
		}
		return result;
	}


	/**
	 * Posts WINDOW_CLOSING on the system event queue instead of disposing directly, so closing
	 * runs through the same window-closing listeners as the title-bar close button, after the
	 * current handler returns.
	 */
	private void closeDialog(){
		Toolkit.getDefaultToolkit().getSystemEventQueue().
        postEvent(new WindowEvent(MappingFromComparisonDialog.this, WindowEvent.WINDOW_CLOSING));
	}

	public void tableEventErrorReceived(MappingTableErrorEvent event) {
		ClientUtils.showErrorMsg(this, event.getMessage());

	}

	public void tableEventRemoveRowReceived(MappingTableRemoveRowEvent event) {
		// Delegates the removal decision and the row removal to ClientUtils, passing this dialog
		// as the parent for any prompt.
		ClientUtils.tryToRemoveMappingTableRow(event.getRowNumber(), this.getTableModel(), this);
	}

}
