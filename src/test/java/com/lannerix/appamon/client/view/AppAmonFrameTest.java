/*
 * Drives the main window through its menus, buttons and file chooser, with one frame started once
 * and shared by the whole class. Clicks are posted with invokeLater so a modal chooser or dialog
 * can open while the test thread stays free to poll the showing windows for it. Selections,
 * approvals and checks that must come after pending event work go through invokeAndWait. Files and
 * folders are created in the working directory, and the settings test rewrites
 * appAmonClient.properties there.
 */
package com.lannerix.appamon.client.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.lannerix.appamon.AppamonApplicationTest;
import com.lannerix.appamon.client.model.OperationTypeEnum;
import com.lannerix.appamon.client.view.component.MappingTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/** Drives the real main window under Xvfb as a user does: menus, buttons and the file chooser. */
class AppAmonFrameTest {

	/**
	 * The frame stays open between tests, so the loaded file list and the destination folder carry
	 * over from one test to the next.
	 */
	static AppAmonFrame frame;

	@BeforeAll
	static void start() throws Exception {
		frame = AppamonApplicationTest.startWindow();
	}

	/**
	 * Depth-first search that returns the first match or null. A JMenu's items live in its popup,
	 * so they are reached through getMenuComponents rather than getComponents.
	 */
	static <T extends Component> T find(Container container, Class<T> type, Predicate<T> test) {
		for (Component component : container instanceof JMenu ? ((JMenu) container).getMenuComponents() : container.getComponents()) {
			if (type.isInstance(component) && test.test(type.cast(component))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container container, String text) {
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Waits for a showing window that holds a component of the given type. */
	static <T extends Component> T waitFor(Class<T> type) throws Exception {
		// 200 polls of 50 ms give about ten seconds before the test fails.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				// Only showing windows are searched, so a disposed dialog still listed by
				// Window.getWindows is skipped.
				T found = window.isShowing() ? find(window, type, c -> true) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}

	static void click(AbstractButton button) throws Exception {
		// invokeLater rather than invokeAndWait: a click that opens a modal dialog does not return
		// until the dialog closes, and the test thread must be free to work it.
		SwingUtilities.invokeLater(button::doClick);
	}

	static void choose(File... files) throws Exception {
		JFileChooser chooser = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// The file loader allows several files while the folder choosers take one, so the
			// selection call follows the chooser's mode; approveSelection then closes it as its
			// approve button would.
			if (chooser.isMultiSelectionEnabled()) {
				chooser.setSelectedFiles(files);
			} else {
				chooser.setSelectedFile(files[0]);
			}
			chooser.approveSelection();
		});
	}

	static void closeMessage() throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		// The message window is disposed directly rather than through one of its buttons.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(pane).dispose());
	}

	@Test
	void loadedFilesEnableTheCreateButtonsUntilTheLastIsRemoved() throws Exception {
		File first = new File("first.xlsx").getAbsoluteFile();
		File second = new File("second.xlsx").getAbsoluteFile();
		first.createNewFile();
		second.createNewFile();

		click(button(frame.getContentPane(), "טען קבצים"));
		choose(first, second);
		// An empty task on the event thread returns only after events queued by the approval have
		// run, so the file model is read after it changes.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(2, frame.getFilesModel().size());
		assertTrue(frame.getShamirButton().isEnabled());
		assertTrue(frame.getComparisonButton().isEnabled());

		// The first JList in the content pane is taken as the list of loaded files.
		JList<?> list = find(frame.getContentPane(), JList.class, l -> true);
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			frame.getRemoveButton().doClick();
		});
		assertEquals(1, frame.getFilesModel().size());
		assertTrue(frame.getShamirButton().isEnabled());
		// Only when the second file is removed and the list is empty do both create buttons turn
		// off.
		SwingUtilities.invokeAndWait(() -> {
			list.setSelectedIndex(0);
			frame.getRemoveButton().doClick();
		});
		assertEquals(0, frame.getFilesModel().size());
		assertFalse(frame.getShamirButton().isEnabled());
		assertFalse(frame.getComparisonButton().isEnabled());
	}

	@Test
	void changeDestinationFolderSetsWhereResultsGo() throws Exception {
		File folder = new File("destination").getAbsoluteFile();
		folder.mkdirs();

		click(button(frame.getContentPane(), "שנה ספרית יעד"));
		choose(folder);
		SwingUtilities.invokeAndWait(() -> { });

		assertEquals(folder.getPath(), frame.getResultPathLabel().getText());
		new File(folder, "shamir.xlsx").delete();
		// With no file of that name in the folder the plain name is returned; once one exists a
		// numeric suffix is added, for example shamir-1.xlsx.
		assertEquals("shamir.xlsx", frame.generateNewFileName(OperationTypeEnum.SHAMIR));
		new File(folder, "shamir.xlsx").createNewFile();
		assertTrue(frame.generateNewFileName(OperationTypeEnum.SHAMIR).matches("shamir-\\d+\\.xlsx"));
	}

	@Test
	void savedSettingsAreWrittenAndTheDestinationLabelFollows() throws Exception {
		File folder = new File("settings-destination").getAbsoluteFile();
		folder.mkdirs();
		click(find(frame.getJMenuBar().getMenu(0), JMenuItem.class, m -> m.getText().equals("שנה הגדרות")));
		// The settings dialog is reached as the window that owns a formatted text field.
		PropertiesDialog dialog = (PropertiesDialog) SwingUtilities.getWindowAncestor(waitFor(JFormattedTextField.class));

		click(button(dialog.getContentPane(), "שנה ברירת מחדל של ספרית יעד"));
		choose(folder);
		// Both changes run on the event thread; selecting the "עולה" button is expected to save
		// ASC as the sort order.
		SwingUtilities.invokeAndWait(() -> {
			dialog.getShouldLearnMappingChk().setSelected(false);
			button(dialog.getContentPane(), "עולה").setSelected(true);
		});
		click(button(dialog.getContentPane(), "שמור"));
		// Saving shows a message that must be closed before the dialog is disposed and the file is
		// read.
		closeMessage();
		SwingUtilities.invokeAndWait(dialog::dispose);

		Properties saved = new Properties();
		try (InputStream in = new FileInputStream("appAmonClient.properties")) {
			saved.load(in);
		}
		assertEquals(folder.getPath(), saved.getProperty("resultFilePath"));
		assertEquals("false", saved.getProperty("comparisonShouldLearnMapping"));
		assertEquals("ASC", saved.getProperty("shamirSortOrder"));
		// The main window's label follows the new default destination without being reopened.
		assertEquals(folder.getPath(), frame.getResultPathLabel().getText());
	}

	/** Types one key into a text field as the keyboard does: pressed, typed, released. */
	static void typeKey(JTextField field, int keyCode, char keyChar) {
		// One timestamp serves all three events. KEY_TYPED must carry VK_UNDEFINED as its key
		// code, and dispatchEvent delivers each event at once, so callers run this on the event
		// thread.
		long when = System.currentTimeMillis();
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, when, 0, keyCode, keyChar));
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, keyChar));
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, when, 0, keyCode, keyChar));
	}

	@Test
	void theMappingsAddButtonFollowsTheDescriptionAsItIsTyped() throws Exception {
		click(find(frame.getJMenuBar().getMenu(0), JMenuItem.class, m -> m.getText().equals("מיפויים")));
		MappingDialog dialog = (MappingDialog) SwingUtilities.getWindowAncestor(waitFor(MappingTable.class));
		Action add = dialog.getAddUserMappingItemAction();

		SwingUtilities.invokeAndWait(() -> {
			// Index 1 is chosen in both combo boxes and one character is typed; the add action is
			// expected on once the description has text and off again after backspace empties it.
			dialog.getReshumitCategoryCB().setSelectedIndex(1);
			dialog.getReshumitSubCategoryCB().setSelectedIndex(1);
			typeKey(dialog.getCbTF(), KeyEvent.VK_X, 'x');
		});
		assertTrue(add.isEnabled());
		SwingUtilities.invokeAndWait(() -> typeKey(dialog.getCbTF(), KeyEvent.VK_BACK_SPACE, '\b'));
		assertFalse(add.isEnabled());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	@Test
	void theLogCheckboxSwitchesTheLevel() throws Exception {
		// The only check box item in menu 0 is matched with a test that accepts anything; its
		// logger is read from Logback's context. The first click is expected to set INFO and the
		// second to return to ERROR.
		JCheckBoxMenuItem logItem = find(frame.getJMenuBar().getMenu(0), JCheckBoxMenuItem.class, m -> true);
		ch.qos.logback.classic.Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("com.lannerix.appamon");

		SwingUtilities.invokeAndWait(logItem::doClick);
		assertEquals(Level.INFO, logger.getLevel());
		SwingUtilities.invokeAndWait(logItem::doClick);
		assertEquals(Level.ERROR, logger.getLevel());
	}

	@Test
	void eachInfoItemShowsItsText() throws Exception {
		// Each item of menu 1 opens a dialog holding a text area, titled with the item's text. The
		// dialog is disposed before the next item, since waitFor returns the first showing window
		// with a text area and would otherwise find the old one.
		String[][] items = { { AppAmonFrame.SUPPORTED_FILE_TITLE, ".xlsm" }, { AppAmonFrame.VERSION_LOG_TITLE, "6.0.0" },
				{ AppAmonFrame.ABOUT_FILE_TITLE, "AppAmon" } };
		for (String[] item : items) {
			JMenuItem menuItem = find(frame.getJMenuBar().getMenu(1), JMenuItem.class, m -> m.getText().equals(item[0]));
			SwingUtilities.invokeAndWait(menuItem::doClick);
			JTextArea text = waitFor(JTextArea.class);
			JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(text);
			assertEquals(item[0], dialog.getTitle());
			assertTrue(text.getText().contains(item[1]));
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}
}
