package com.lannerix.appamon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannerix.appamon.client.view.AppAmonFrame;

import java.awt.Frame;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class AppamonApplicationTest {

	/** Starts the program as a user does and waits for its main window. */
	public static AppAmonFrame startWindow() throws Exception {
		AppamonApplication.main(new String[0]);
		// Polls up to about 10 seconds (200 × 50 ms) before giving up.
		for (int i = 0; i < 200; i++) {
			for (Frame frame : Frame.getFrames()) {
				// Only a visible AppAmonFrame counts, so a frame that is still being built is
				// skipped.
				if (frame instanceof AppAmonFrame && frame.isVisible()) {
					// let the event thread finish building the window before it is read
					SwingUtilities.invokeAndWait(() -> { });
					return (AppAmonFrame) frame;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no main window");
	}

	@Test
	void startOpensTheMainWindowWithTheCreateButtonsDisabled() throws Exception {
		AppAmonFrame frame = startWindow();

		assertEquals("אפ-עמון", frame.getTitle());
		assertFalse(frame.getShamirButton().isEnabled());
		assertFalse(frame.getComparisonButton().isEnabled());
		// Starting the program leaves appAmonClient.properties in the working directory.
		assertTrue(new File("appAmonClient.properties").exists());
		frame.dispose();
	}
}
