package com.solnelor;

/**
 * Exception to throw when type is not valid
 * 
 *
 */
public class TypeNotValidException extends IllegalStateException {

	/**
	 * Unchecked, being an IllegalStateException, so callers need not declare it.
	 */
	public TypeNotValidException() {
		super();
	}

	/**
	 * @param e
	 */
	public TypeNotValidException(String e) {
		super(e);
	}

}
