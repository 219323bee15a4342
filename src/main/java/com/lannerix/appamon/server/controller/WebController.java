/*
 * Declares a class with no members of its own; it only implements PamonimConstants.
 */
package com.lannerix.appamon.server.controller;

import com.lannerix.appamon.model.PamonimConstants;

public class WebController implements PamonimConstants {
}
