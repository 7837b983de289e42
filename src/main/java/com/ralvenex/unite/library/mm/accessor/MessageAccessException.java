package com.ralvenex.unite.library.mm.accessor;

import com.ralvenex.unite.library.accessor.AccessorException;

/**
 * Exceptions related to message access.
 * 
 * @see AccessorException
 */
public class MessageAccessException extends AccessorException {

	/**
	 * This subclass lets the message accessors throw a narrower type and still match the Accessor
	 * throws clauses.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @param throwable the origin of the exception
	 */
	public MessageAccessException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Constructor
	 * 
	 * @param message the detail message
	 */
	public MessageAccessException(String message) {
		super(message);
	}
}
