/*
 * STAND-IN for JACOB's com.jacob.com.ComFailException (JACOB is a JNI bridge to Windows COM and
 * cannot load here): the failure of a COM call, such as an unknown member or a missing object.
 */
package com.jacob.com;

public class ComFailException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ComFailException(String message) {
		super(message);
	}

}
