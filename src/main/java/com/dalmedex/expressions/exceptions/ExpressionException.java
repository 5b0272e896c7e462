package com.dalmedex.expressions.exceptions;

/**
 * Raised when an expression cannot be parsed or evaluated; the cause is the engine's exception.
 */
public class ExpressionException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Exception(Throwable) takes the cause's toString as the message.
	 */
	public ExpressionException(Throwable cause) {
		super(cause);
	}
}
