/*
 * Starting the application with the single argument "server" must leave AWT headless and open no
 * frame at all.
 */
package com.lannerix.appamon;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

class ServerModeTest {

	@Test
	void serverModeStartsHeadlessWithoutAWindow() {
		AppamonApplication.main(new String[] { "server" });

		assertEquals("true", System.getProperty("java.awt.headless"));
		assertEquals(0, Frame.getFrames().length);
	}
}
