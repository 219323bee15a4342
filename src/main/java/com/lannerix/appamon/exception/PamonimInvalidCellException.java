/*
 * Empty subclass of PamonimException whose only distinction is its type.
 */
package com.lannerix.appamon.exception;

public class PamonimInvalidCellException  extends PamonimException {
}
