/*
 * Builds and runs the application's main Swing window, a Spring-managed frame that collects input
 * files, lets the user pick an output folder and starts either a mirroring (shamir) run or a
 * comparison run on those files. Construction loads client properties from disk, fills in and
 * saves any missing defaults, then wires the file list model and lays out the right-to-left UI.
 * Injected services are used only later, from button and menu handlers and from the post-construct
 * version check. The list model of files is the shared state: its listener toggles the two create
 * buttons, and each run reads the model and the destination label at click time.
 */
package com.lannerix.appamon.client.view;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.lannerix.appamon.client.controller.service.ClientUpgraderService;
import com.lannerix.appamon.client.controller.service.ClientUtils;
import com.lannerix.appamon.client.model.ClientConstants;
import com.lannerix.appamon.client.model.OperationTypeEnum;
import com.lannerix.appamon.client.model.ServerConfiguration;
import com.lannerix.appamon.exception.PamonimCreateFileException;
import com.lannerix.appamon.exception.PamonimException;
import com.lannerix.appamon.exception.PamonimInvalidParametersException;
import com.lannerix.appamon.exception.PamonimReadFileException;
import com.lannerix.appamon.exception.PamonimUnsupportedExtentionException;
import com.lannerix.appamon.model.AppAmonPropertyEnum;
import com.lannerix.appamon.model.excel.PamonimExcelResultFile;
import com.lannerix.appamon.service.ComparisonService;
import com.lannerix.appamon.service.MappingService;
import com.lannerix.appamon.service.ShamirMapperService;
import com.lannerix.appamon.service.ShamirService;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Because the bean is lazy, Spring builds this frame only on first request. The constructor shows
 * the window, so that first request is what makes the UI appear.
 */
@Component
@Lazy
public class AppAmonFrame extends JFrame implements ClientConstants {
	private static final Logger log = LoggerFactory.getLogger(AppAmonFrame.class);

	/**
	 * These titles serve both as menu item captions and as dialog titles in createInfoMenu.
	 */
	public static final String VERSION_LOG_TITLE = "יומן גירסאות";
	public static final String SUPPORTED_FILE_TITLE = "קבצים נתמכים";
	public static final String ABOUT_FILE_TITLE = "אודות";

	/**
	 * Holds the java.io.File entries chosen for processing. It is a raw model, so
	 * getFilesFromModel casts each element back to File. Its size decides whether the create
	 * buttons are enabled.
	 */
	private DefaultListModel filesModel = new DefaultListModel();


	/**
	 * Spring sets these field-injected services after construction, so they are still null while
	 * the constructor and start run. Only event handlers and afterStart may rely on them.
	 */
	@Autowired
	private ShamirService shamirService;

	@Autowired
	private ComparisonService comparisonService;

	@Autowired
	private ClientUpgraderService clientUpgraderService;

	@Autowired
	private MappingService mappingService;

	@Autowired
	private ShamirMapperService shamirMapperService;


	/**
	 * Holds the current output folder. getResultPath reads its text for every run, so whatever the
	 * label shows is where result files are written.
	 */
	private JLabel resultPathLabel = new JLabel();

	/**
	 * These buttons are created in buildUI and are null before it, which matters for the model
	 * listener registered in initFilesModel.
	 */
	private JButton comparisonButton;
	private JButton shamirButton;
	private JButton removeButton;

	/**
	 * Set once in start. getProps reloads from disk only if this is still null, for example after
	 * setProps(null).
	 */
	private Properties props;


	/**
	 * Location the file chooser opens in. It is read from the properties on first use, then
	 * replaced in memory by each chosen file's path, and never written back to the properties
	 * file.
	 */
	private String loadFilesPath;


	public JButton getComparisonButton() {
		return comparisonButton;
	}


	public JButton getShamirButton() {
		return shamirButton;
	}


	public JButton getRemoveButton() {
		return removeButton;
	}

    public ClientUpgraderService getClientUpgraderService() {
		return clientUpgraderService;
	}

    public void setClientUpgraderService(ClientUpgraderService clientUpgraderService) {
        this.clientUpgraderService = clientUpgraderService;
    }

    public MappingService getMappingService() {
        return mappingService;
    }

    public void setMappingService(MappingService mappingService) {
        this.mappingService = mappingService;
    }

    public String getLoadFilesPath() {
        if (null == loadFilesPath) {
            loadFilesPath = (String)getProps().get(LOAD_FILES_PATH_PROPERTY);
        }
        return loadFilesPath;
    }

    public void setLoadFilesPath(String loadFilesPath) {
        this.loadFilesPath = loadFilesPath;
    }

    /**
     * All UI work happens in the constructor. An IOException from start is rethrown unchecked, so
     * the frame is not created at all.
     */
    public AppAmonFrame() {
		try {
			start();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * Lazy accessor. Once start has run, props is already set, so this normally just returns the
	 * loaded object.
	 */
	public Properties getProps() {
		if (null == props) {
			loadProperties();
		}
		return props;
	}

	public void setProps(Properties props) {
		this.props = props;
	}


	public ShamirMapperService getShamirMapperService() {
		return shamirMapperService;
	}

	/**
	 * Reads the properties file from the working directory if it exists, adds missing defaults,
	 * stores the result as props and applies the debug log setting. A missing or unreadable file
	 * yields an empty Properties, which lazySetProperties then fills with defaults and tries to
	 * save.
	 */
	private void loadProperties() {
		log.debug("Loading client properties");
		File propertiesFile = new File(CLIENT_PROPERTIES_FILE_NAME);
		Properties props = new Properties();

		if (propertiesFile.exists()) {
			try (InputStream inputStream = new FileInputStream(propertiesFile)) {
				props.load(inputStream);
			} catch (FileNotFoundException e) {
				log.error("Cannot find properties file.", e);
			} catch (IOException e) {
				log.error("Cannot load properties file.", e);
			}
		}
		// Defaults must be applied before the debug flag is read below. They guarantee
		// DEBUG_INFO_LEVEL is non-null, which keeps equalsIgnoreCase from throwing.
		lazySetProperties(props, propertiesFile);

		setProps(props);

		// Only the text true, in any letter case, turns on INFO logging. Any other value, such as
		// False or yes, sets the level to ERROR.
		String isDebugInfoLevel = (String)getProps().get(DEBUG_INFO_LEVEL);
		setLogLevelToInfo(isDebugInfoLevel.equalsIgnoreCase("true"));
	}

	/**
	 * Adds a default for each missing key, and writes the file back only when at least one default
	 * was added, so a complete file is left untouched. Both path keys default to the canonical
	 * working directory. If resolving that directory throws, the path defaults still pending in
	 * the try block are skipped, but all the defaults after it are still applied.
	 */
	private void lazySetProperties(Properties props, File propertiesFile) {

		boolean needToSave = false;
		try {
			if (lazySetProperty(props, RESULT_FILE_PATH_PROPERTY, new File(".").getCanonicalPath())) {
				needToSave = true;
			}

			if (lazySetProperty(props, LOAD_FILES_PATH_PROPERTY, new File(".").getCanonicalPath())) {
                needToSave = true;
            }
		} catch (IOException e) {
			log.error("Cannot set path value in properties file.", e);
		}


		// Numeric defaults are stored as text and are parsed with Double.parseDouble when a
		// comparison starts.
		if (lazySetProperty(props, COMPARISON_APPROXIMATE_VALUE_PROPERTY, String.valueOf(DEFAULT_COMPARISON_APPROXIMATE_DELTA_VALUE))) {
			needToSave = true;
		}

		if(lazySetProperty(props, COMPARISON_SHOULD_COMPARE_NON_MATCHING_DATES_PROPERTY, "True")) {
			needToSave = true;
		}


		if (lazySetProperty(props, DEBUG_INFO_LEVEL, "False")) {
			needToSave = true;
		}

		if (lazySetProperty(props, SHAMIR_SHOULD_USE_MAPPING_PROPERTY, "True")) {
			needToSave = true;
		}

		if (lazySetProperty(props, SHAMIR_SORT_ORDER_PROPERTY, SHAMIR_SORT_PROPERTY_DESC)) {
			needToSave = true;
		}

		if (lazySetProperty(props, COMPARISON_APPROXIMATE_WITH_DATE_VALUE_PROPERTY, String.valueOf(DEFAULT_COMPARISON_APPROXIMATE_WITH_DATE_DELTA_VALUE))) {
			needToSave = true;
		}

		if (lazySetProperty(props, COMPARISON_SHOULD_LEARN_MAPPING_PROPERTY, String.valueOf(DEFAULT_COMPARISON_SHOULD_LEARN_MAPPING))) {
			needToSave = true;
		}

		// store writes every key, including those loaded from the file, and replaces the file's
		// previous contents. A write failure is only logged, and the in-memory values stay in
		// effect.
		if (needToSave) {
			try (FileWriter writer = new FileWriter(propertiesFile)) {
				props.store(writer, PROPERTY_FILE_COMMENT);
			} catch (IOException e) {
				log.error("Cannot save properties file.", e);
			}
		}
	}

	/**
	 * Returns true only when the key was absent and the default was set. An existing value, even
	 * an empty one, is kept and yields false.
	 */
	private boolean lazySetProperty(Properties prop, String propertyName, String defaultValue) {
		boolean result = false;
		String property = prop.getProperty(propertyName);
		if (null == property) {
			prop.setProperty(propertyName, defaultValue);
			result = true;
		}
		return result;
	}

	public DefaultListModel getFilesModel() {
		return filesModel;
	}

	/**
	 * The order matters. Properties come first because buildUI reads the result path from them,
	 * and the model listener is registered before buildUI so it is in place before the list can
	 * change.
	 */
	public void start() throws IOException {
		log.info("appAmon version=" + VERSION_NUMBER);
		setTitle("אפ-עמון");
		setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		// Set default theme
		try {
			// When the Windows look and feel cannot be loaded, for example on another platform,
			// the failure is only logged and the current look and feel stays in use.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		loadProperties();

		initFilesModel();

		buildUI();
	}

	/**
	 * Runs after Spring has injected the fields. That is why the version check lives here and not
	 * in start: clientUpgraderService is still null during the constructor.
	 */
	@PostConstruct
    private void afterStart() {
        log.info("afterStart");
        checkNewVersion();
    }

	/**
	 * Lays out a BorderLayout with three areas: the load button at the top, a two-row grid in the
	 * centre and the version label at the bottom. The grid's first row holds the file list with
	 * its buttons; the second holds the destination folder and the create buttons. It then
	 * installs the menu bar and shows the frame.
	 */
	private void buildUI() {

		int width = 800;
		setSize(width, 500);

		// The value captured here also becomes the fixed starting folder of the destination
		// chooser, even after the label later changes.
		String path = (String)getProps().get(RESULT_FILE_PATH_PROPERTY);
		log.info("path=" + path);

		ImageIcon img = ClientUtils.getImageIcon(getClass());
		setIconImage(img.getImage());
		JButton openFileChooser = createFilesSelectionButton(path, img);


		JPanel mainPanel = new JPanel(new BorderLayout(20, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(mainPanel);

		JPanel firstRowPanel = new JPanel();
		firstRowPanel.setLayout(new BorderLayout(20, 10));
		firstRowPanel.add(openFileChooser, BorderLayout.EAST );
		mainPanel.add(firstRowPanel, BorderLayout.NORTH );

		// Two equal rows, so the file list and the block below it share the centre height.
		JPanel centerPanel = new JPanel(new GridLayout(2, 1, 20, 5));

		JPanel secondRowPanel = new JPanel();
		secondRowPanel.setLayout(new BorderLayout(5, 5));

		final JList fileList = new JList(getFilesModel());


		// On a right click, the selection first moves to the row under the pointer, so the popup's
		// remove item acts on that row rather than on an earlier selection. locationToIndex gives
		// the nearest row, or -1 on an empty list; in that case the selection is cleared and
		// remove does nothing.
		fileList.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e) == true) {
                    fileList.setSelectedIndex(fileList.locationToIndex(e.getPoint()));

                    JPopupMenu menu = new JPopupMenu();
                    JMenuItem itemRemove = new JMenuItem("הסר");
                    itemRemove.addActionListener(removeFileActionListener(fileList));

                    menu.add(itemRemove);

                    menu.show(fileList, e.getPoint().x, e.getPoint().y);
                }
            }
		});

		// The argument is true when nothing is selected. enableRemoveButton negates it, so remove
		// is enabled exactly while a row is selected.
		fileList.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				enableRemoveButton(fileList.isSelectionEmpty());
			}
		});

		JScrollPane scrollPane = new JScrollPane(fileList);
		scrollPane.setViewportView(fileList);

		fileList.setLayoutOrientation(JList.VERTICAL);

		JLabel filesLabel = new JLabel("קבצים:");
        filesLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel filesButtonPanel = new JPanel(new GridLayout(5, 1));

        // Starts disabled because the list begins with no selection. It shares the same kind of
        // remove listener as the popup item.
        removeButton = new JButton("הסר");
		removeButton.setEnabled(false);
		removeButton.addActionListener(removeFileActionListener(fileList));


		JButton clearButton = new JButton("נקה");
		clearButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("Clear button pressed");
				// Clearing fires intervalRemoved on the model, which disables both create buttons
				// through the listener from initFilesModel.
				getFilesModel().removeAllElements();
			}
		});

		filesButtonPanel.add(removeButton);
		filesButtonPanel.add(clearButton);

		secondRowPanel.add(scrollPane, BorderLayout.CENTER);
		secondRowPanel.add(filesLabel, BorderLayout.EAST);
		secondRowPanel.add(filesButtonPanel, BorderLayout.WEST);

		centerPanel.add(secondRowPanel);

		JPanel underFilesPanel = new JPanel(new BorderLayout());

		JPanel thirdRowPanel = new JPanel();
        thirdRowPanel.setLayout(new BorderLayout(10, 10));

        // The label starts with the stored result path, so runs write to that folder until the
        // user picks another.
        getResultPathLabel().setText(path);
        getResultPathLabel().setMaximumSize(new Dimension(500, 50));

        JButton resultPathButton = createChangeDestinationFolderButton(path, img);
        resultPathButton.setHorizontalAlignment(SwingConstants.RIGHT);

        JPanel destinationPanel = new JPanel(new BorderLayout(0, 10));
        JLabel destinationLabel = new JLabel("ספרית יעד: ");

        destinationPanel.add(getResultPathLabel(), BorderLayout.WEST);
        destinationPanel.add(destinationLabel, BorderLayout.EAST);

        thirdRowPanel.add(destinationPanel, BorderLayout.CENTER);
        thirdRowPanel.add(resultPathButton, BorderLayout.EAST);


		underFilesPanel.add(thirdRowPanel, BorderLayout.NORTH);

		JPanel fourthRowPanel = new JPanel();

		// Starts disabled. The model listener enables it once at least one file is listed.
		shamirButton = new JButton("צור שיקוף");
        shamirButton.setEnabled(false);
        shamirButton.setHorizontalAlignment(SwingConstants.RIGHT);
        shamirButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
                // Takes a snapshot of the list at click time, in display order, which puts the
                // most recently added files first.
                List<File> filesList = getFilesFromModel();
				try {
					// The wait cursor is set inside the try, so the finally block restores the
					// default cursor on every exit path.
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String newFileName = generateNewFileName(OperationTypeEnum.SHAMIR);

				    ServerConfiguration config = new ServerConfiguration();
				    // The mapping flag is on only for the text true, in any letter case. The sort
				    // order is passed through exactly as stored.
				    config.setShamirUseMapping(Boolean.parseBoolean(getProps().getProperty(SHAMIR_SHOULD_USE_MAPPING_PROPERTY)));
				    config.setShamirSortOrder(getProps().getProperty(SHAMIR_SORT_ORDER_PROPERTY));

					// The output directory is the label text plus a separator, and newFileName is
					// the bare name. The same folder and name are handed to the result dialog
					// below.
					PamonimExcelResultFile shamirFile = shamirService.prepareShamirFile(filesList, newFileName, getResultPath() + File.separator, config);

					MirroringResultDialog dialog = new MirroringResultDialog(AppAmonFrame.this, shamirFile, shamirService, getResultPath(), newFileName , config);
					dialog.setVisible(true);
				} catch (PamonimReadFileException ex) {
				    log.error("Error:", ex);
					ClientUtils.showErrorMsg(
							AppAmonFrame.this,
							"לא מצליח לקרוא את הקובץ " + ex.getFile());
				} catch (PamonimCreateFileException ex) {
					log.error("Error:", ex);
			        ClientUtils.showErrorMsg(

                            AppAmonFrame.this,
                            "לא מצליח לייצר את הקובץ " + ex.getFilePath());
				} catch (PamonimUnsupportedExtentionException ex) {

				    log.error("Error:", ex);
				    ClientUtils.showErrorMsg(
				            AppAmonFrame.this,
				            "לא מצליח לקרוא את הקובץ: " + ex.getFileName() + " הסיומת " + ex.getExtention() + " לא נתמכת ");
                } catch (PamonimInvalidParametersException ex) {

                    log.error("Error:", ex);
                    ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "לא נבחרו קבצים לטעינה");
                } catch (Throwable t) {
                    log.error("Unexpected error", t);
                    ClientUtils.showErrorMsg(AppAmonFrame.this, "תקלה לא צפויה");
                } finally {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
			}
		});



		// Same flow as the mirroring button, but with comparison settings, and it shows a
		// created-file message instead of a result dialog.
		comparisonButton = new JButton("צור השוואה");
		comparisonButton.setEnabled(false);
    	comparisonButton.setHorizontalAlignment(SwingConstants.RIGHT);
    	comparisonButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			    log.debug("comparison pressed");
			    long startTime = System.currentTimeMillis();
			    System.out.println("start comparison:" +startTime);

				List<File> filesList = getFilesFromModel();

				try {
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					String newFileName = generateNewFileName(OperationTypeEnum.COMPARISON);

					ServerConfiguration config = new ServerConfiguration();
					config.setComparisonShouldCompareNonMatchingDates(Boolean.parseBoolean(getProps().getProperty(COMPARISON_SHOULD_COMPARE_NON_MATCHING_DATES_PROPERTY)));
					// A non-numeric approximate value throws NumberFormatException here. That
					// reaches the Throwable catch and shows the generic error.
					config.setComparisonApproximateValue(Double.parseDouble(getProps().getProperty(COMPARISON_APPROXIMATE_VALUE_PROPERTY)));
					config.setComparisonApproximateWithDateValue(Double.parseDouble(getProps().getProperty(COMPARISON_APPROXIMATE_WITH_DATE_VALUE_PROPERTY)));
					config.setComparisonShouldLearnMapping(Boolean.parseBoolean(getProps().getProperty(COMPARISON_SHOULD_LEARN_MAPPING_PROPERTY)));

					PamonimExcelResultFile comparisonFile = comparisonService.activate(filesList, newFileName, getResultPath() + File.separator, config);
					long endTime = System.currentTimeMillis();

					String msg = null;
					// When the result has empty sheets, a warning built from the read statistics
					// is passed along with the created-file message. Otherwise msg stays null.
					if (comparisonFile.hasEmptySheets()) {
					    msg = ClientUtils.getCreationWarningMsg(comparisonFile.getReadStats());
					}
					ClientUtils.showFileCreatedMsg(AppAmonFrame.this,
					        getResultPath(),
					        newFileName,
					        msg);

				} catch (PamonimReadFileException ex) {
				    log.error("Unexpected error", ex);
					ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "לא מצליח לקרוא את הקובץ " + ex.getFile());
                } catch (PamonimCreateFileException ex) {
                    log.error("Unexpected error", ex);
                    ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "לא מצליח לייצר את הקובץ " + ex.getFilePath());
                } catch (PamonimUnsupportedExtentionException ex) {

                    log.error("Unexpected error", ex);
                    ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "לא מצליח לקרוא את הקובץ: " + ex.getFileName() + " הסיומת " + ex.getExtention() + " לא נתמכת ");
                } catch (PamonimInvalidParametersException ex) {

                    log.error("Unexpected error", ex);
                    ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "לא נבחרו קבצים לטעינה");
                } catch (PamonimException ex) {
                    log.error("Unexpected error", ex);
                    ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "תקלה בקריאת הקובץ:" + ex.getErrorInFileName());
                } catch (Throwable t) {
                    log.error("Unexpected error", t);
                    ClientUtils.showErrorMsg(
                            AppAmonFrame.this,
                            "תקלה לא צפויה");
                } finally {
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
		});

		fourthRowPanel.add(shamirButton);
		fourthRowPanel.add(comparisonButton);

		underFilesPanel.add(fourthRowPanel, BorderLayout.SOUTH);
		underFilesPanel.setBorder(BorderFactory.createEmptyBorder(50, 0, 10, 0));

		centerPanel.add(underFilesPanel);

		mainPanel.add(centerPanel, BorderLayout.CENTER);

		JPanel fifthRowPanel = new JPanel();

		JLabel versionLabel = new JLabel();
		versionLabel.setText("Version " + VERSION_NUMBER);
        fifthRowPanel.add(versionLabel);

		mainPanel.add(fifthRowPanel, BorderLayout.SOUTH);

		// The menu bar is installed before setVisible, so the first layout already includes it.
		setJMenuBar(createMenuBar());

		setVisible(true);

		// Closing the window ends the whole process.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Asks the upgrader service whether VERSION_NUMBER is current, and shows an informational
	 * notice only when it is not.
	 */
	private void checkNewVersion() {
		boolean islatest = getClientUpgraderService().isLatestVersion(VERSION_NUMBER);
		if (!islatest) {
			ClientUtils.showInfoMsg(this, "הגריסה הנוכחית אינה מעודכנת, אנא עדכן גירסה", "עדכון גירסה");
		}

	}

	/**
	 * Picks shamir or comparison followed by XLSX_EXTENTION. If that file already exists in the
	 * current result folder, a dash and the current millisecond time are inserted; a clock of
	 * 12345, for example, gives comparison-12345 plus the extension. A type matching neither case
	 * yields an empty name.
	 */
	public String generateNewFileName(OperationTypeEnum type) {
        String fileName = "";
        switch (type) {
            case SHAMIR:
                fileName = "shamir" + XLSX_EXTENTION;
                break;
            case COMPARISON:
                fileName = "comparison" + XLSX_EXTENTION;
                break;
        }

        File newFile = new File(getResultPath() + File.separator + fileName);
        if (newFile.exists()) {
            switch (type) {
                case SHAMIR:
                    fileName = "shamir" + "-" + System.currentTimeMillis() + XLSX_EXTENTION;
                    break;
                case COMPARISON:
                    fileName = "comparison" + "-" + System.currentTimeMillis() + XLSX_EXTENTION;
                    break;
            }
        }
        return fileName;
    }

    private void enableRemoveButton(boolean selection) {
        getRemoveButton().setEnabled(!selection);
	}

	/**
	 * Each caller gets its own listener, which reads the JList selection when fired. With no
	 * selection, getSelectedIndex is -1 and nothing is removed.
	 */
	private ActionListener removeFileActionListener(final JList fileList) {
	    return new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                log.info("Remove the element in position " + fileList.getSelectedValue());
                if (fileList.getSelectedIndex() >= 0) {
                    getFilesModel().remove(fileList.getSelectedIndex());
                }
            }
        };
	}

	/**
	 * Both create buttons always share one enabled state. Callers must run after buildUI has
	 * created the buttons.
	 */
	public void enableCreateButtons(boolean value) {
        getShamirButton().setEnabled(value);
        getComparisonButton().setEnabled(value);
	}


    /**
     * Keeps the create buttons in step with the list. Every add, remove or change event re-checks
     * the size, enabling both buttons when at least one file is listed and disabling both when the
     * list is empty.
     */
    private void initFilesModel() {
        getFilesModel().addListDataListener(new ListDataListener() {

			@Override
			public void intervalAdded(ListDataEvent e) {
				enableButtons();
			}

			@Override
			public void intervalRemoved(ListDataEvent e) {
				enableButtons();
			}

			@Override
			public void contentsChanged(ListDataEvent e) {
				enableButtons();
			}

			private void enableButtons() {
				if (getFilesModel().size() == 0) {
					enableCreateButtons(false);
				} else {
					enableCreateButtons(true);
				}
			}
		});
	}

	/**
	 * Builds the load button. Its chooser allows several files at once and adds each chosen file
	 * to the model.
	 */
	private JButton createFilesSelectionButton(String path, final ImageIcon img) {
		JButton openFileChooser = new JButton("טען קבצים");

		String loadFileTooltip = "טען קבצי בנק, אשראי ורישומית (כאשר מדובר בהשוואה)";
		openFileChooser.setToolTipText(loadFileTooltip);
		openFileChooser.setMaximumSize(new Dimension(100, 100));

		openFileChooser.setHorizontalAlignment(SwingConstants.RIGHT);

		openFileChooser.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			    log.info("createFilesSelectionButton clicked");
                // The chooser is subclassed only so its dialog carries the application icon. If
                // the stored location names a file rather than a folder, JFileChooser opens in
                // that file's parent directory.
                JFileChooser jfc = new JFileChooser(new File(getLoadFilesPath())) {

					protected JDialog createDialog(java.awt.Component parent) throws HeadlessException {
		                JDialog dialog = super.createDialog(parent);
		                dialog.setIconImage(img.getImage());

		                return dialog;
		            }

				};
				jfc.setMultiSelectionEnabled(true);

	            int returnValue = jfc.showOpenDialog(null);

	            if (returnValue == JFileChooser.APPROVE_OPTION) {
	              File[] files = jfc.getSelectedFiles();
	              for (File file : files) {
	            	  // Each file is inserted at index 0, so choosing A, B and C shows C, B, A
	            	  // above any earlier entries. There is no duplicate check, so adding a file
	            	  // again lists it twice. Each insert fires intervalAdded, which enables the
	            	  // create buttons.
	            	  getFilesModel().add(0, file);
	                  String absolutePath = file.getAbsolutePath();
	                  // After the loop, the remembered path is the last selected file, and its
	                  // folder becomes the next chooser's start.
	                  setLoadFilesPath(absolutePath);
	              }
	            }
			}
	    });
		return openFileChooser;
	}

	/**
	 * The chooser always starts from the path passed at build time. A chosen folder only updates
	 * the label that getResultPath reads; the properties file is not changed here.
	 */
	private JButton createChangeDestinationFolderButton(final String path, final ImageIcon img) {
		JButton openFileChooser = new JButton("שנה ספרית יעד");
        openFileChooser.setMaximumSize(new Dimension(100, 100));

        openFileChooser.setHorizontalAlignment(SwingConstants.RIGHT);

        openFileChooser.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
                JFileChooser jfc = new JFileChooser(new File(path)) {

                    protected JDialog createDialog(java.awt.Component parent) throws HeadlessException {
                        JDialog dialog = super.createDialog(parent);
                        dialog.setIconImage(img.getImage());

                        return dialog;
                    }

                };
                jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                int returnValue = jfc.showOpenDialog(null);

                if (returnValue == JFileChooser.APPROVE_OPTION) {
                  File file = jfc.getSelectedFile();
                  // Only folders can be chosen here, so the label always receives a directory
                  // path.
                  getResultPathLabel().setText(file.getAbsolutePath());
                }
			}
	    });
        return openFileChooser;
	}

	/**
	 * Casts every element to File, so the model must hold only File objects, as the load button
	 * adds.
	 */
	private List<File> getFilesFromModel() {
        Object[] objects = getFilesModel().toArray();
        List<File> filesList = new ArrayList<>();
        for (Object object : objects) {
            filesList.add((File) object);
        }
        return filesList;
    }

    private String getResultPath() {
        return getResultPathLabel().getText();
    }

	public JLabel getResultPathLabel() {
		return resultPathLabel;
	}

	/**
	 * Right-to-left orientation is applied to the whole bar after both menus are built, so it
	 * reaches every menu and item added to it.
	 */
	public JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		createActionsMenu(menuBar);
		createInfoMenu(menuBar);

		menuBar.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		return menuBar;
	}

	private void createActionsMenu(JMenuBar menuBar) {
		JMenu actionsMenu = new JMenu("פעולות");

		JMenuItem propertiesMI = getPropertiesMenuItem();
		actionsMenu.add(propertiesMI);

		JMenuItem mappingMI = getMappingMenuItem();
		actionsMenu.add(mappingMI);

		JMenuItem mappingFromShamirMI = getMappingFromShamirMenuItem();
		actionsMenu.add(mappingFromShamirMI);

		JCheckBoxMenuItem logLevelMI = getChangeLogLevelMenuItem();
		actionsMenu.add(logLevelMI);

		menuBar.add(actionsMenu);
	}

	/**
	 * If the dialog constructor fails to read a file, an error naming that file is shown and the
	 * dialog is not opened.
	 */
	private JMenuItem getMappingFromShamirMenuItem() {
        JMenuItem mappingFromShamirMI = new JMenuItem("צור מיפויים משמיר מלא");
        mappingFromShamirMI.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

        mappingFromShamirMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.info("mappingFromShamirMI pressed");
                MappingFromShamirDialog mappingFromShamirDialog = null;

                try {
                    mappingFromShamirDialog = new MappingFromShamirDialog(AppAmonFrame.this, getLoadFilesPath(), getMappingService(), getShamirMapperService());
                } catch (PamonimReadFileException ex) {
                    log.error("Unexpected error", ex);
                    ClientUtils.showErrorMsg(AppAmonFrame.this, "תקלה בקריאת הקובץ:" + ex.getErrorInFileName());
                    return;
                }
                mappingFromShamirDialog.setVisible(true);
            }
        });

        return mappingFromShamirMI;
    }

    /**
     * Same guard as the shamir mapping item: a read failure shows the file name and skips opening
     * the dialog.
     */
    private JMenuItem getMappingMenuItem() {
		JMenuItem propertiesMI = new JMenuItem("מיפויים");
		propertiesMI.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		propertiesMI.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("mapping pressed");
				MappingDialog mappingDialog = null;
				try {
					mappingDialog = new MappingDialog(AppAmonFrame.this, getMappingService());
				} catch (PamonimReadFileException ex) {
				    log.error("Unexpected error", ex);
					ClientUtils.showErrorMsg(AppAmonFrame.this, "תקלה בקריאת הקובץ:" + ex.getErrorInFileName());
					return;
				}
				mappingDialog.setVisible(true);
			}
		});

		return propertiesMI;
	}

	/**
	 * Switches between INFO and ERROR at runtime. The checkbox starts unticked whatever
	 * DEBUG_INFO_LEVEL was loaded as, so its tick can differ from the active level until it is
	 * clicked.
	 */
	private JCheckBoxMenuItem getChangeLogLevelMenuItem() {
		JCheckBoxMenuItem messagesMI = new JCheckBoxMenuItem("צור לוגים מפורטים");

		messagesMI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AbstractButton aButton = (AbstractButton) e.getSource();
				boolean selected = aButton.getModel().isSelected();
				setLogLevelToInfo(selected);
			}
		});


		return messagesMI;
	}

	/**
	 * Sets the level on the com.lannerix.appamon package logger, which its child loggers inherit
	 * unless they have their own level. The cast below requires Logback to be the SLF4J binding in
	 * use.
	 */
	private void setLogLevelToInfo(boolean isInfoLevel) {
		log.info("setLogLevelToInfo isInfoLevel=" + isInfoLevel);

		int val = Level.ERROR_INT;
		if (isInfoLevel) {
			log.info("AppAmon version=" + VERSION_NUMBER + ", java version=" + System.getProperty("java.version"));
			val = Level.INFO_INT;
		}

		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		ch.qos.logback.classic.Logger logger = loggerContext.getLogger("com.lannerix.appamon");

		logger.setLevel(Level.toLevel(val));
	}

	private JMenuItem getPropertiesMenuItem() {
		JMenuItem propertiesMI = new JMenuItem("שנה הגדרות");
		propertiesMI.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		propertiesMI.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                log.info("properties pressed");
                // getProps hands the dialog the frame's own Properties instance.
                PropertiesDialog propertiesDialog = new PropertiesDialog(AppAmonFrame.this, getProps());
                propertiesDialog.setVisible(true);

            }
        });
		return propertiesMI;
	}


	/**
	 * Each item opens a TextFileViewerDialog with its own width, height and text resource name,
	 * titled with the matching constant.
	 */
	private void createInfoMenu(JMenuBar menuBar) {
		JMenu infoMenu = new JMenu("מידע");
		infoMenu.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		JMenuItem supportFilesMI = new JMenuItem(SUPPORTED_FILE_TITLE);
		supportFilesMI.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		supportFilesMI.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("support files MI pressed");
				TextFileViewerDialog textFileViewerDialog = new TextFileViewerDialog(AppAmonFrame.this, 500, 400, "supportedFiles.txt", SUPPORTED_FILE_TITLE);
				textFileViewerDialog.setVisible(true);
			}
		});

		infoMenu.add(supportFilesMI);

		JMenuItem changeLogMI = new JMenuItem(VERSION_LOG_TITLE);
		changeLogMI.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		changeLogMI.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				log.info("change log pressed");
				TextFileViewerDialog textFileViewerDialog = new TextFileViewerDialog(AppAmonFrame.this, 1000, 1000, "changelog.txt", VERSION_LOG_TITLE);
				textFileViewerDialog.setVisible(true);
			}
		});

		infoMenu.add(changeLogMI);

		JMenuItem aboutMI = new JMenuItem(ABOUT_FILE_TITLE);
		aboutMI.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

		aboutMI.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				TextFileViewerDialog textFileViewerDialog = new TextFileViewerDialog(AppAmonFrame.this, 500, 250, "about.txt", ABOUT_FILE_TITLE);
				textFileViewerDialog.setVisible(true);
			}
		});

		infoMenu.add(aboutMI);

		menuBar.add(infoMenu);
	}

	/**
	 * Only the result path property has an effect here. It replaces the label text, so later runs
	 * write to the new folder; every other property is ignored.
	 */
	public void propertyChanged(AppAmonPropertyEnum property, String newValue) {
		switch (property) {
			case RESULT_FILE_PATH_PROPERTY : {
				getResultPathLabel().setText(newValue);
				break;
			}
        }

	}

}
