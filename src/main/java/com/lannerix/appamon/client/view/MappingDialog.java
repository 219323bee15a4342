/*
 * Builds a modal right-to-left dialog for editing mappings. Its bottom area is a form where the
 * user types a cb value, picks a category and a sub-category, and adds a row. Its centre is a
 * table of all mappings, backed by a MappingTableModel in ALL mode. Picking a category refills the
 * sub-category combo, and each edit of the form re-checks whether the add action is enabled. Any
 * change to the table model marks the dialog dirty. Save validates the model before passing its
 * list to MappingService, and close posts a normal window-closing event.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.controller.MappingTableModelListener;
import com.lannerix.appamon.client.controller.action.AddUserMappingItemAction;
import com.lannerix.appamon.client.controller.event.MappingTableErrorEvent;
import com.lannerix.appamon.client.controller.event.MappingTableRemoveRowEvent;
import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.client.model.MappingTableMode;
import com.lannerix.appamon.client.model.MappingTableModel;
import com.lannerix.appamon.client.view.component.LabeledComponentPanel;
import com.lannerix.appamon.client.view.component.MappingTable;
import com.lannerix.appamon.client.view.component.PamonimDialog;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.model.MappingData;
import com.lannerix.appamon.model.PamonimMappingTypeEnum;
import com.lannerix.appamon.service.MappingService;
import com.lannerix.appamon.service.PamonimUtils;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with both the model and the table as their MappingTableModelListener, so error
 * and remove-row events from either side end up in the two handlers at the bottom.
 */
public class MappingDialog extends PamonimDialog  implements ClientConstants, MappingTableModelListener {

	private static final Logger log = LoggerFactory.getLogger(MappingDialog.class);

	private JComboBox<String> reshumitSubCategoryCB;
	private JComboBox<String> reshumitCategoryCB;
	private JTextField cbTF;
	private MappingService mappingService;
	private MappingTableModel tableModel;
	private AddUserMappingItemAction addUserMappingItemAction;
	private MappingTable table;

	/**
	 * The whole UI is built inside the constructor, so the service must already be able to supply
	 * categories, sub-categories and mappings; the declared read exception passes out to the
	 * caller.
	 */
	public MappingDialog(AppAmonFrame owner,  MappingService mappingService) throws PamonimReadFileException {
		super(owner);
		this.mappingService = mappingService;
		init();
	}
	
	public MappingTable getTable() {
		return table;
	}

	/**
	 * Created lazily so that the form builder, the listeners and getCurrentMappingData all get the
	 * same instance, whichever of them asks first.
	 */
	public JComboBox<String> getReshumitSubCategoryCB() {
		if(null == reshumitSubCategoryCB) {
			reshumitSubCategoryCB = new JComboBox<>();
		}
		return reshumitSubCategoryCB;
	}

	public JComboBox<String> getReshumitCategoryCB() {
		if(null == reshumitCategoryCB) {
			reshumitCategoryCB = new JComboBox<>();
		}
		return reshumitCategoryCB;
	}

	public JTextField getCbTF() {
		if(null == cbTF) {
			cbTF = new JTextField();
		}
		return cbTF;
	}
	
	public MappingService getMappingService() {
		return mappingService;
	}

	public MappingTableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(MappingTableModel tableModel) {
		this.tableModel = tableModel;
	}

	public AddUserMappingItemAction getAddUserMappingItemAction() {
		return addUserMappingItemAction;
	}

	public void setAddUserMappingItemAction(AddUserMappingItemAction addUserMappingItemAction) {
		this.addUserMappingItemAction = addUserMappingItemAction;
	}

	private void init() throws PamonimReadFileException {
		log.info("init started");
		setModal(true);
		setTitle("מיפויים");
		setSize(800, 700);
		// The model has to exist before createMainPanel runs, because createTable and the save
		// handler read it through getTableModel.
		setTableModel(new MappingTableModel(getMappingService(), MappingTableMode.ALL));
		getTableModel().addTableModelErrorListener(this);
		log.info("createMainPanel started");
		createMainPanel();
		log.info("createMainPanel ended");
		// Applied after every child has been added, so the right-to-left orientation reaches all
		// of the nested panels and fields.
		applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		handleCloseDialogLogic();
		log.info("finished init");
	}
	
	private void createMainPanel() throws PamonimReadFileException {
		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.setLayout(new BorderLayout());
		createAddUpdatePanel(mainPanel);
		createTablePanel(mainPanel);
		add(mainPanel);
	}
	
	private void createAddUpdatePanel(JPanel mainPanel){
		JPanel createAndUpdatePanel = new JPanel(new BorderLayout());
		JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		centerPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		LabeledComponentPanel cbPanel = new LabeledComponentPanel(getCbTF(), MAPPING_CB_DESCRIPTION_COLUMN_TITLE);
		// Re-checks on every key release, so typing or deleting text enables or disables add at
		// once.
		getCbTF().addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				super.keyReleased(e);
				validateAddButton();
			}
		});
		LabeledComponentPanel reshumitCategoryPanel = new LabeledComponentPanel(getReshumitCategoryCB(), MAPPING_CATEGORY_COLUM_TITLE);
		getReshumitCategoryCB().applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		Set<String> categorySet = getMappingService().getCategorySet();
		// The placeholder goes first, so the combo starts on it and the user has to choose a real
		// category.
		getReshumitCategoryCB().addItem(CHOSE_TEXT);
		for(String value:categorySet) {
			getReshumitCategoryCB().addItem(value);
		}
		getReshumitCategoryCB().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				Object selectedItem = getReshumitCategoryCB().getSelectedItem();
				log.info("reshumitCategoryCB action, selected item="+selectedItem.toString());
				// The selected category is used as a key into the sub-category map; if the map has
				// no entry for it, for example the placeholder, only the placeholder is left in
				// the sub-category combo.
				updateSubCategories(selectedItem);
			}
		});
		
		LabeledComponentPanel reshumitSubCategoryPanel = new LabeledComponentPanel(getReshumitSubCategoryCB(), MAPPING_SUB_CATEGORY_COLUMN_TITLE);
		// This also runs while updateSubCategories clears and refills the combo, so changing the
		// category leaves the placeholder selected and add disabled.
		getReshumitSubCategoryCB().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				validateAddButton();
			}
		});
		
		setAddUserMappingItemAction(new AddUserMappingItemAction("הוסף", this));
		// Starts disabled because all form fields are empty when the dialog opens.
		getAddUserMappingItemAction().setEnabled(false);
		JButton addBt = new JButton(getAddUserMappingItemAction());
		// The blank label keeps the button in line with the labelled fields beside it.
		LabeledComponentPanel addButtonPanel = new LabeledComponentPanel(addBt, " ");
		centerPanel.add(cbPanel);
		centerPanel.add(reshumitCategoryPanel);
		centerPanel.add(reshumitSubCategoryPanel);
		centerPanel.add(addButtonPanel);
		JPanel southPanel = new JPanel();
		JButton saveBt = new JButton("שמור");
		
		saveBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Gives a row index of 0 or more when a row fails validation; a negative value
				// means every row passed.
				int invalidRow = getTableModel().validate();
				if (invalidRow >= 0) {
					ClientUtils.showErrorMsg(MappingDialog.this,
							"לא ניתן לשמור, בטבלה יש שורה עם 'בחר' בשם סעיף");
					// Moves the selection to the failing row's sub-category cell and focuses the
					// table, so the user lands on the cell to fix.
					getTable().changeSelection(invalidRow, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM, false, false);
					getTable().requestFocus();
				} else {
					try {
						getMappingService().saveLocalMapping(getTableModel().getMappingList());
						// Cleared only after a successful save, so a failed save leaves the dialog
						// marked as having unsaved changes.
						setDirty(false);
						ClientUtils.showInfoMsg(MappingDialog.this, "מיפוי נשמר בהצלחה", "שמירה");
					} catch (Exception ex) {
						log.error("Cannot save mapping file", ex);
						ClientUtils.showErrorMsg(MappingDialog.this, "תקלה בשמירת הנתונים, לא ניתן לשמור");
					} 
				}
			}
		});
		
		southPanel.add(saveBt);
		JButton closeBt = new JButton("סגור");
		southPanel.add(closeBt);
		closeBt.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Posts WINDOW_CLOSING instead of disposing, so the close button takes the same
				// path as the window's own close control and any closing listener runs.
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(MappingDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		southPanel.setBorder(BorderFactory.createEmptyBorder(10, 100, 10, 100));
		createAndUpdatePanel.add(centerPanel, BorderLayout.CENTER);
		createAndUpdatePanel.add(southPanel, BorderLayout.SOUTH);
		mainPanel.add(createAndUpdatePanel, BorderLayout.SOUTH);
	}
	
	private void validateAddButton() {
		// Reads the field directly; it already exists by then, because getCbTF creates it before
		// any listener that calls this method is attached.
		String cbValue = cbTF.getText().trim();
		String reshumitCategoryValue = (String) getReshumitCategoryCB().getSelectedItem();
		String reshumitSubCategoryValue = (String) getReshumitSubCategoryCB().getSelectedItem();
		// Add is enabled only when all three values are non-empty and the sub-category is not the
		// placeholder. For example, cb text "abc" with a category chosen but the sub-category
		// still on CHOSE_TEXT keeps the button disabled.
		if (PamonimUtils.isEmptyOrNull(cbValue) || PamonimUtils.isEmptyOrNull(reshumitCategoryValue) || PamonimUtils.isEmptyOrNull(reshumitSubCategoryValue) || reshumitSubCategoryValue.equalsIgnoreCase(CHOSE_TEXT)) {
			getAddUserMappingItemAction().setEnabled(false);
		} else {
			getAddUserMappingItemAction().setEnabled(true);
		}
	}
	
	private void updateSubCategories(Object category) {
		// Clears the old list first, so sub-categories of the previous category do not stay in the
		// list.
		getReshumitSubCategoryCB().removeAllItems();
		Set<String> subCategories = getMappingService().getSubCategoryMap().get(category);
		getReshumitSubCategoryCB().addItem(CHOSE_TEXT);
		if(null != subCategories) {
			for(String value : subCategories) {
				getReshumitSubCategoryCB().addItem(value);
			}
		}
	}
	
	private void createTablePanel(JPanel mainPanel) throws PamonimReadFileException {
		JPanel tablePanel = new JPanel(new BorderLayout());
		createTable(tablePanel);
		JLabel label = new JLabel("רשימת הוצאות שימופו אוטומטית לקטגוריות:");
		label.setBorder(BorderFactory.createEmptyBorder(10, 0, 20, 0));
		tablePanel.add(label, BorderLayout.NORTH);
		mainPanel.add(tablePanel, BorderLayout.CENTER);
	}
	
	private void createTable(JPanel tablePanel) {
		log.info("creating table");
		// Built on the same model instance and in the same ALL mode as the model, so edits in the
		// table and rows added from the form share one data set.
		table = new MappingTable(getTableModel(), getMappingService(), MappingTableMode.ALL);
		getTable().addMappingTableModelListener(this);
		JScrollPane scrollPane = new JScrollPane(getTable());
		JTableHeader tableHeader = getTable().getTableHeader();
		tablePanel.add(tableHeader, BorderLayout.NORTH);
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		getTableModel().addTableModelListener(new TableModelListener() {
			
			@Override
			public void tableChanged(TableModelEvent e) {
				// Every model event marks the dialog dirty, including row inserts from
				// addUserMappingItem and removals.
				setDirty(true);
				int row = e.getFirstRow();
				int column = e.getColumn();
				log.info("Table changed row=" + row + " column=" + column);
				TableModel model = (TableModel)e.getSource();
				// category changed: reset the sub-category to the placeholder and focus it
				if(column == MAPPING_TABLE_RESHUMIT_CATEGORY_COLUMN_NUM) {
					model.setValueAt(CHOSE_TEXT, row, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM);
					getTable().changeSelection(row, MAPPING_TABLE_RESHUMIT_SUB_CATEGORY_COLUMN_NUM, false, false);
					getTable().requestFocus();
				}
			}
		});
	}
	
	public MappingData getCurrentMappingData() {
		MappingData mappingData = new MappingData();
		// Used only while add is enabled, which means both combos hold real selections and
		// toString is applied to non-placeholder values.
		mappingData.setCategoryValue(getReshumitCategoryCB().getSelectedItem().toString());
		mappingData.setSubCategoryValue(getReshumitSubCategoryCB().getSelectedItem().toString());
		mappingData.setCbValue(getCbTF().getText());
		// Every row created from the form is tagged USER_DEFINED.
		mappingData.setPamonimMappingTypeEnum(PamonimMappingTypeEnum.USER_DEFINED);
		return mappingData;
	}

	public void addUserMappingItem(MappingData currentMappingData) {
		// The model's insert event reaches the listener in createTable, which marks the dialog
		// dirty until the next save.
		getTableModel().addRow(currentMappingData);
	}

	@Override
	public void tableEventErrorReceived(MappingTableErrorEvent event) {
		ClientUtils.showErrorMsg(this, event.getMessage());
	}

	@Override
	public void tableEventRemoveRowReceived(MappingTableRemoveRowEvent event) {
		// Passes the row number, the model and this dialog to ClientUtils, which decides whether
		// and how that row is removed.
		ClientUtils.tryToRemoveMappingTableRow(event.getRowNumber(), getTableModel(), this);
	}

}
