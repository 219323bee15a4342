/*
 * A modal settings dialog for the client, with labelled sections for default folders, Shamir
 * options, comparison options, and Save/Close buttons. The constructor copies the caller's
 * Properties into a working copy. The panel builders read that copy or the original to preset
 * their widgets, and store the widgets they create in fields. Picking a folder updates only the
 * working copy and the path labels. Save copies the working copy back, writes the widget values
 * over it, writes the file, and notifies the owning frame. Close disposes the dialog without
 * copying anything back.
 */
package com.lannerix.appamon.client.view;

import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.model.AppAmonPropertyEnum;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ClientConstants so that the property keys, sort commands, file name and file comment
 * can be used unqualified throughout the class.
 */
public class PropertiesDialog extends JDialog implements ClientConstants
{
	private static final Logger						log							= LoggerFactory.getLogger(PropertiesDialog.class);
	/**
	 * The caller's Properties object, mutated in place by Save, so the caller sees the saved
	 * values through its own reference.
	 */
	private Properties								properties;
	/**
	 * Working copy filled by the constructor. Folder choices are written here first and reach
	 * properties only when Save copies this map across.
	 */
	private Properties								tempProperties;
	private JLabel									resultPathLb;
	private JLabel									loadFilesPathLb;
	private JFormattedTextField						comparisonApproximateValueTf;
	private JFormattedTextField						comparisonApproximateWithDateValueTf;
	private JCheckBox								shouldCompareNonMatchingDatesChk;
	private JCheckBox								shouldUseMappingChk;
	private JCheckBox								shouldLearnMappingChk;
	/**
	 * Holds the three sort radio buttons, so exactly one is selected at a time. Save reads the
	 * action command of the selected button.
	 */
	private ButtonGroup								shamirSortRBG;
	private AppAmonFrame							parent;
	/**
	 * Row holding the different-date tolerance field; shown or hidden to follow the
	 * different-dates checkbox.
	 */
	private JPanel									comparisonDeltaDatePanel;

	public Properties getProperties()
	{
		return properties;
	}
	public void setProperties( Properties properties )
	{
		this.properties = properties;
	}
	public JPanel getComparisonDeltaDatePanel()
	{
		return comparisonDeltaDatePanel;
	}
	public void setComparisonDeltaDatePanel( JPanel comparisonDeltaDatePanel )
	{
		this.comparisonDeltaDatePanel = comparisonDeltaDatePanel;
	}
	public JCheckBox getShouldLearnMappingChk()
	{
		return shouldLearnMappingChk;
	}
	public void setShouldLearnMappingChk( JCheckBox shouldLearnMappingChk )
	{
		this.shouldLearnMappingChk = shouldLearnMappingChk;
	}
	public ButtonGroup getShamirSortRBG()
	{
		return shamirSortRBG;
	}
	public void setShamirSortRBG( ButtonGroup shamirSortRBG )
	{
		this.shamirSortRBG = shamirSortRBG;
	}
	/**
	 * Narrows Component.getParent to AppAmonFrame and returns the frame stored by the constructor,
	 * so Save can call propertyChanged on it directly.
	 */
	@Override
	public AppAmonFrame getParent()
	{
		return parent;
	}
	public void setParent( AppAmonFrame parent )
	{
		this.parent = parent;
	}
	public JLabel getResultPathLb()
	{
		return resultPathLb;
	}
	public void setResultPathLb( JLabel resultPathLb )
	{
		this.resultPathLb = resultPathLb;
	}
	public JLabel getLoadFilesPathLb()
	{
		return loadFilesPathLb;
	}
	public void setLoadFilesPathLb( JLabel loadFilesPathLb )
	{
		this.loadFilesPathLb = loadFilesPathLb;
	}

	public JFormattedTextField getComparisonApproximateValueTf()
	{
		return comparisonApproximateValueTf;
	}
	public void setComparisonApproximateValueTf( JFormattedTextField comparisonApproximateValueTf )
	{
		this.comparisonApproximateValueTf = comparisonApproximateValueTf;
	}
	public JFormattedTextField getComparisonApproximateWithDateValueTf()
	{
		return comparisonApproximateWithDateValueTf;
	}
	public void setComparisonApproximateWithDateValueTf(
	      JFormattedTextField comparisonApproximateWithDateValueTf )
	{
		this.comparisonApproximateWithDateValueTf = comparisonApproximateWithDateValueTf;
	}
	public Properties getTempProperties()
	{
		return tempProperties;
	}
	public void setTempProperties( Properties tempProperties )
	{
		this.tempProperties = tempProperties;
	}
	public JCheckBox getShouldCompareNonMatchingDatesChk()
	{
		return shouldCompareNonMatchingDatesChk;
	}
	public void setShouldCompareNonMatchingDatesChk( JCheckBox shouldCompareNonMatchingDatesChk )
	{
		this.shouldCompareNonMatchingDatesChk = shouldCompareNonMatchingDatesChk;
	}

	public JCheckBox getShouldUseMappingChk()
	{
		return shouldUseMappingChk;
	}
	public void setShouldUseMappingChk( JCheckBox shouldUseMappingChk )
	{
		this.shouldUseMappingChk = shouldUseMappingChk;
	}
	/**
	 * The working copy must be filled before init, because the panel builders and afterUICration
	 * read their presets from tempProperties.
	 */
	public PropertiesDialog( AppAmonFrame owner, Properties properties )
	{
		super(owner);
		setParent(owner);
		setProperties(properties);
		Properties tempProperties = new Properties();
		// copy properties into temp properties
		copyProperties(getProperties(), tempProperties);
		setTempProperties(tempProperties);
		init();
	}
	/**
	 * Adds every name listed by srcProp into destProp with the value from srcProp.get. Entries
	 * already in destProp that srcProp lacks are kept, not removed.
	 */
	public void copyProperties( Properties srcProp, Properties destProp )
	{
		Enumeration propertyNames = srcProp.propertyNames();
		while (propertyNames.hasMoreElements())
		{
			Object key = propertyNames.nextElement();
			destProp.put(key, srcProp.get(key));
		}
	}
	/**
	 * Being modal, showing the dialog blocks the calling code until dispose is called from Close.
	 * The UI must be built before afterUICration, which reads and changes the checkboxes and panel
	 * created here.
	 */
	private void init()
	{
		setModal(true);
		setTitle("הגדרות");
		setSize(525, 420);
		createMainPanel();
		afterUICration();
	}

	/**
	 * Runs after every panel exists, so it can preset the different-dates checkbox, the tolerance
	 * row's visibility and the learn-mapping checkbox, none of which their builders preset.
	 */
	private void afterUICration()
	{
		// load shouldCompareNonMatchingDates property
		String shouldCompareNonMatchingDates = getTempProperties().getProperty(
		      COMPARISON_SHOULD_COMPARE_NON_MATCHING_DATES_PROPERTY);
		// The match ignores case, so "true" and "TRUE" both select the box; any other text clears
		// it and hides the tolerance row.
		if (shouldCompareNonMatchingDates.equalsIgnoreCase("True"))
		{
			getShouldCompareNonMatchingDatesChk().setSelected(true);
			// set delta date panel to be visible.
			getComparisonDeltaDatePanel().setVisible(true);
		}
		else
		{
			getShouldCompareNonMatchingDatesChk().setSelected(false);
			// set delta date panel to be hidden.
			getComparisonDeltaDatePanel().setVisible(false);
		}
		// should learn mapping
		String shouldComparisonLearnMapping = getTempProperties().getProperty(
		      COMPARISON_SHOULD_LEARN_MAPPING_PROPERTY);
		boolean shouldCompareLearnMapping = false;
		if (shouldComparisonLearnMapping.equalsIgnoreCase("True"))
		{
			shouldCompareLearnMapping = true;
		}
		getShouldLearnMappingChk().setSelected(shouldCompareLearnMapping);
	}
	/**
	 * Stacks the sections top to bottom in the order they are added: folders, Shamir, comparison,
	 * buttons. The Shamir section is built before the comparison section, and fields set by both
	 * keep the value from the later one.
	 */
	private void createMainPanel()
	{
		// main panel is a box panel
		JPanel mainPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
		mainPanel.setLayout(boxLayout);
		// Called while the panel is still empty, so the orientation reaches this panel only, not
		// the sections added afterwards.
		mainPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		JPanel uiSettingPanel = createUISettingsPanel();
		mainPanel.add(uiSettingPanel);
		JPanel shamirSettingPanel = createShamirSettingsPanel();
		mainPanel.add(shamirSettingPanel);
		JPanel comparisonSettingsPanel = createComparisonPanel();
		mainPanel.add(comparisonSettingsPanel);
		JPanel buttonsPanel = createButtonsPanel();
		mainPanel.add(buttonsPanel);
		add(mainPanel);
	}

	private JPanel createShamirSettingsPanel()
	{
		JPanel shamirSettingsPanel = new JPanel();
		BoxLayout layout = new BoxLayout(shamirSettingsPanel, BoxLayout.Y_AXIS);
		shamirSettingsPanel.setLayout(layout);
		shamirSettingsPanel.setBorder(BorderFactory.createTitledBorder("שמיר"));
		shamirSettingsPanel.setLayout(layout);
		shamirSettingsPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		// use mapping chk
		shamirSettingsPanel.add(addShamirUseMappingPanel());
		// sort order radio buttons
		shamirSettingsPanel.add(addShamirSortPanel());
		return shamirSettingsPanel;
	}
	/**
	 * Builds a right-aligned row of three radio buttons and a label. Each button's action command
	 * is the sort value that Save stores.
	 */
	private JPanel addShamirSortPanel()
	{
		JPanel sortPanel = new JPanel();
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
		sortPanel.setLayout(layout);
		JLabel sortLb = new JLabel("מיין רשומות לפי");
		sortLb.setHorizontalAlignment(SwingConstants.RIGHT);
		// add decending, accending radio buttons
		JRadioButton noButton = new JRadioButton("ללא");
		noButton.setActionCommand(SHAMIR_SORT_PROPERTY_NONE);
		JRadioButton ascButton = new JRadioButton("עולה");
		ascButton.setActionCommand(SHAMIR_SORT_PROPERTY_ASC);
		JRadioButton descButton = new JRadioButton("יורד");
		descButton.setActionCommand(SHAMIR_SORT_PROPERTY_DESC);
		// preselect according to property
		String sortProperty = getTempProperties().getProperty(SHAMIR_SORT_ORDER_PROPERTY);
		// A missing key or the DESC value selects descending. The ASC value selects ascending, and
		// any other text selects none. For example "Asc" selects ascending, because the match
		// ignores case.
		if (sortProperty == null || sortProperty.equalsIgnoreCase(SHAMIR_SORT_PROPERTY_DESC))
		{
			descButton.setSelected(true);
		}
		else if (sortProperty.equalsIgnoreCase(SHAMIR_SORT_PROPERTY_ASC))
		{
			ascButton.setSelected(true);
		}
		else
		{
			noButton.setSelected(true);
		}
		// A new group is made on every call and stored in the field. Save reads this group, so it
		// must be the one that holds the visible buttons.
		shamirSortRBG = new ButtonGroup();
		shamirSortRBG.add(descButton);
		shamirSortRBG.add(ascButton);
		shamirSortRBG.add(noButton);
		// The row's own orientation is the default, left to right, so the buttons appear in this
		// order with the label last on the right.
		sortPanel.add(noButton);
		sortPanel.add(ascButton);
		sortPanel.add(descButton);
		sortPanel.add(sortLb);
		return sortPanel;
	}
	/**
	 * Builds the row for the Shamir use-mapping checkbox and presets it from the working copy's
	 * value, compared ignoring case against "True".
	 */
	private JPanel addShamirUseMappingPanel()
	{
		JPanel useMappingPanel = new JPanel();
		FlowLayout layout = new FlowLayout(FlowLayout.RIGHT);
		useMappingPanel.setLayout(layout);
		JLabel shouldUseMappingLb = new JLabel("האם להוסיף ערכים מהמיפוי");
		shouldUseMappingLb.setHorizontalAlignment(SwingConstants.RIGHT);
		shouldUseMappingChk = new JCheckBox();
		String shouldUseMapping = getTempProperties().getProperty(SHAMIR_SHOULD_USE_MAPPING_PROPERTY);
		if (shouldUseMapping.equalsIgnoreCase("True"))
		{
			shouldUseMappingChk.setSelected(true);
		}
		else
		{
			shouldUseMappingChk.setSelected(false);
		}
		shouldUseMappingChk.setHorizontalAlignment(SwingConstants.RIGHT);
		setShouldCompareNonMatchingDatesChk(shouldUseMappingChk);
		useMappingPanel.add(shouldUseMappingChk);
		useMappingPanel.add(shouldUseMappingLb);
		return useMappingPanel;
	}
	/**
	 * Save never closes the dialog; the user can save again or leave through Close. Close does not
	 * undo an earlier save.
	 */
	private JPanel createButtonsPanel()
	{
		JPanel buttonsPanel = new JPanel();
		JButton saveBt = new JButton("שמור");
		saveBt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				log.info("save properties");
				// Read before copying the maps. The label shows the working copy's result path,
				// including a folder chosen in this session.
				String newResultPath = resultPathLb.getText();
				// Copying first and then overwriting means any key the widgets manage always takes
				// the widget's value. The formatted fields hold the value last committed.
				// DecimalFormat parses a whole number such as "3" as a Long, so it is saved as
				// "3", while an untouched preset of 3.0 is saved as "3.0".
				try
				{
					// copy temp properties to properties
					copyProperties(getTempProperties(), getProperties());
					// store comparison approximate value property
					getProperties().setProperty(COMPARISON_APPROXIMATE_VALUE_PROPERTY,
					      getComparisonApproximateValueTf().getValue().toString());
					// store should compare non matching dates property
					getProperties().setProperty(COMPARISON_SHOULD_COMPARE_NON_MATCHING_DATES_PROPERTY,
					      String.valueOf(getShouldCompareNonMatchingDatesChk().isSelected()));
					// store should learn mapping property
					getProperties().setProperty(COMPARISON_SHOULD_LEARN_MAPPING_PROPERTY,
					      String.valueOf(getShouldLearnMappingChk().isSelected()));
					// store shamir should use mapping property
					getProperties().setProperty(SHAMIR_SHOULD_USE_MAPPING_PROPERTY,
					      String.valueOf(getShouldUseMappingChk().isSelected()));
					// shamir sort order
					getProperties().setProperty(SHAMIR_SORT_ORDER_PROPERTY,
					      getShamirSortRBG().getSelection().getActionCommand());
					// store comparison with date approximate value property
					getProperties().setProperty(COMPARISON_APPROXIMATE_WITH_DATE_VALUE_PROPERTY,
					      getComparisonApproximateWithDateValueTf().getValue().toString());
					// store properties
					try (FileOutputStream out = new FileOutputStream(CLIENT_PROPERTIES_FILE_NAME))
					{
						// The file is replaced with every entry of properties, with
						// PROPERTY_FILE_COMMENT written as its header comment.
						getProperties().store(out, PROPERTY_FILE_COMMENT);
					}
					// propagate changes to parent
					getParent().propertyChanged(AppAmonPropertyEnum.RESULT_FILE_PATH_PROPERTY, newResultPath);
					ClientUtils.showInfoMsg(PropertiesDialog.this, "הגדרות נשמרו בהצלחה", "הגדרות נשמרו");
				} catch (IOException ex)
				{
					// By this point properties has already been changed in memory. Only the write
					// to the file failed.
					log.error("Cannot save property file.", ex);
					ClientUtils.showErrorMsg(PropertiesDialog.this, "תקלה, לא ניתן לשמור את ההגדרות");
				}
			}
		});
		JButton cancelBt = new JButton("סגור");
		cancelBt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				log.info("cancel properties");
				// Releases the dialog and ends the modal block. The working copy is dropped
				// without being copied to properties.
				dispose();
			}
		});
		buttonsPanel.add(saveBt);
		buttonsPanel.add(cancelBt);
		return buttonsPanel;
	}
	/**
	 * Stacks four rows: learn mapping, same-date tolerance, the different-dates checkbox, and the
	 * different-date tolerance row, which that checkbox shows or hides.
	 */
	private JPanel createComparisonPanel()
	{
		JPanel comparisonSettingsPanel = new JPanel();
		comparisonSettingsPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		BoxLayout layout = new BoxLayout(comparisonSettingsPanel, BoxLayout.Y_AXIS);
		comparisonSettingsPanel.setLayout(layout);
		comparisonSettingsPanel.setBorder(BorderFactory.createTitledBorder("השוואה"));
		// create should learn mapping check box
		comparisonSettingsPanel.add(createComparisonShouldLearnMappingPanel());
		// create approximate value text field
		comparisonSettingsPanel.add(createComparisonDeltaPanel());
		// create datesPanel
		comparisonSettingsPanel.add(createComparisonDatesPanel());
		// create approximate value with date panel
		comparisonSettingsPanel.add(createComparisonDeltaDatePanel());
		return comparisonSettingsPanel;
	}
	/**
	 * Builds the different-date tolerance row and stores both the field and the row in fields.
	 * afterUICration and the checkbox listener switch the row's visibility.
	 */
	private JPanel createComparisonDeltaDatePanel()
	{
		JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JLabel comparisonApproximateValueLb = new JLabel("עבור רשומות עם תאריך שונה מצא התאמה כשההפרש בסכומים קטן/גדול מ-");
		Format currency = DecimalFormat.getInstance();
		JFormattedTextField comparisonApproximateWithDateValueFtf = new JFormattedTextField(currency);
		String property = getProperties().getProperty(COMPARISON_APPROXIMATE_WITH_DATE_VALUE_PROPERTY);
		comparisonApproximateWithDateValueFtf.setColumns(4);
		// The preset comes from properties, not the working copy. Double.parseDouble accepts text
		// such as "2.5" and turns it into 2.5, which the locale's number format then displays.
		comparisonApproximateWithDateValueFtf.setValue(Double.parseDouble(property));
		setComparisonApproximateWithDateValueTf(comparisonApproximateWithDateValueFtf);
		setComparisonDeltaDatePanel(result);
		result.add(getComparisonApproximateWithDateValueTf());
		result.add(comparisonApproximateValueLb);
		return result;
	}
	/**
	 * Builds the same-date tolerance row. The field uses the default-locale number format, so the
	 * value can only be committed if it parses as a number.
	 */
	private JPanel createComparisonDeltaPanel()
	{
		JPanel comparisonDeltaPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JLabel comparisonApproximateValueLb = new JLabel("עבור רשומות עם תאריך שווה מצא התאמה כשההפרש בסכומים קטן/גדול מ-");
		Format currency = DecimalFormat.getInstance();
		JFormattedTextField comparisonApproximateValueFtf = new JFormattedTextField(currency);
		String property = getProperties().getProperty(COMPARISON_APPROXIMATE_VALUE_PROPERTY);
		comparisonApproximateValueFtf.setColumns(4);
		comparisonApproximateValueFtf.setValue(Double.parseDouble(property));
		setComparisonApproximateValueTf(comparisonApproximateValueFtf);
		comparisonDeltaPanel.add(getComparisonApproximateValueTf());
		comparisonDeltaPanel.add(comparisonApproximateValueLb);
		return comparisonDeltaPanel;
	}
	/**
	 * The checkbox is left unselected here; afterUICration sets it from
	 * COMPARISON_SHOULD_LEARN_MAPPING_PROPERTY after the whole dialog is built.
	 */
	private JPanel createComparisonShouldLearnMappingPanel()
	{
		JPanel result = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JLabel shouldLearnMappingLb = new JLabel("האם להוסיף מיפויים מהרצת השוואה");
		JCheckBox shouldLearnMappingChk = new JCheckBox();
		shouldLearnMappingChk.setHorizontalAlignment(SwingConstants.RIGHT);
		setShouldLearnMappingChk(shouldLearnMappingChk);
		result.add(shouldLearnMappingChk);
		result.add(shouldLearnMappingLb);
		return result;
	}
	/**
	 * Builds the different-dates checkbox and stores it in its field. Its listener keeps the
	 * tolerance row's visibility matched to the checkbox while the dialog is open.
	 */
	private JPanel createComparisonDatesPanel()
	{
		JPanel datesPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JLabel shouldCompareNonMatchingDatesLb = new JLabel("האם להשוואות סכום מתאריכים לא זהים");
		JCheckBox shouldCompareNonMatchingDatesChk = new JCheckBox();
		shouldCompareNonMatchingDatesChk.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// change delta date panel visibility
				JCheckBox source = (JCheckBox)e.getSource();
				boolean visible = source.isSelected();
				// The listener skips the change when no row has been stored in the field yet.
				if (null != getComparisonDeltaDatePanel())
				{
					getComparisonDeltaDatePanel().setVisible(visible);
				}
			}
		});
		shouldCompareNonMatchingDatesChk.setHorizontalAlignment(SwingConstants.RIGHT);
		setShouldCompareNonMatchingDatesChk(shouldCompareNonMatchingDatesChk);
		datesPanel.add(shouldCompareNonMatchingDatesChk);
		datesPanel.add(shouldCompareNonMatchingDatesLb);
		return datesPanel;
	}

	/**
	 * A two-column grid with one row per folder setting: a button that opens a folder chooser, and
	 * a label showing the current path. The panel is set right to left before the buttons and
	 * labels are added, so each button fills the right-hand cell and its label the left.
	 */
	private JPanel createUISettingsPanel()
	{
		// Zero rows lets the grid add rows as needed. Four components in two columns give two
		// rows.
		GridLayout uiSettingsLayout = new GridLayout(0, 2);
		JPanel uiSettingPanel = new JPanel(uiSettingsLayout);
		uiSettingsLayout.setHgap(25);
		uiSettingsLayout.setVgap(10);
		uiSettingPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		uiSettingPanel.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		JButton resultPathBt = createChooseFileButton("שנה ברירת מחדל של ספרית יעד", RESULT_FILE_PATH_PROPERTY);
		setResultPathLb(new JLabel(getProperties().getProperty(RESULT_FILE_PATH_PROPERTY)));
		JButton loadFilesPathBt = createChooseFileButton("שנה ברירת מחדל של טעינת קבצים", LOAD_FILES_PATH_PROPERTY);
		setLoadFilesPathLb(new JLabel(getProperties().getProperty(LOAD_FILES_PATH_PROPERTY)));
		uiSettingPanel.add(resultPathBt);
		uiSettingPanel.add(getResultPathLb());
		uiSettingPanel.add(loadFilesPathBt);
		uiSettingPanel.add(getLoadFilesPathLb());
		return uiSettingPanel;
	}

	/**
	 * The property parameter ties each button to one key. The chooser opens on that key's value
	 * from properties, and an approved folder is written to the same key in the working copy.
	 */
	private JButton createChooseFileButton( String title, final String property )
	{
		JButton openFileChooser = new JButton(title);
		openFileChooser.setMaximumSize(new Dimension(300, 100));
		openFileChooser.setHorizontalAlignment(SwingConstants.RIGHT);
		openFileChooser.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				log.info("createChooseFileButton clicked for property:" + property);
				// Reads the last saved value from properties, not the working copy. A second
				// choice in the same session therefore starts from the saved folder.
				String path = (String)getProperties().get(property);
				JFileChooser jfc = new JFileChooser(new File(path))
				{
					@Override
					protected JDialog createDialog( Component parent )
					      throws HeadlessException
					{
						JDialog dialog = super.createDialog(parent);
						ImageIcon imageIcon = ClientUtils.getImageIcon(getClass());
						dialog.setIconImage(imageIcon.getImage());
						return dialog;
					}
				};
				jfc.setMultiSelectionEnabled(false);
				jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				// With a null parent the chooser is placed with no owner window. Only directories
				// can be picked, one at a time.
				int returnValue = jfc.showOpenDialog(null);
				if (returnValue == JFileChooser.APPROVE_OPTION)
				{
					File file = jfc.getSelectedFile();
					// Only the working copy changes here; properties gets this path when Save
					// copies the working copy across.
					getTempProperties().setProperty(property, file.getPath());
					// propagate property changes.
					propertyChanged(property, file.getPath());
				}
			}
		});
		return openFileChooser;
	}
	/**
	 * Ignores its arguments and resets both path labels from the working copy, so one call covers
	 * either button.
	 */
	private void propertyChanged( String property, String path )
	{
		getResultPathLb().setText(getTempProperties().getProperty(RESULT_FILE_PATH_PROPERTY));
		getLoadFilesPathLb().setText(getTempProperties().getProperty(LOAD_FILES_PATH_PROPERTY));
	}
}
