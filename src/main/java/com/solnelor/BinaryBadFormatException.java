/*
 * Unchecked error for malformed array bytes and failed entry compression.
 */
package com.solnelor;

public class BinaryBadFormatException extends IllegalStateException {
	
	public BinaryBadFormatException() {
		super();
	}
	
	public BinaryBadFormatException(final String message) {
		super(message);
	}
	
}
