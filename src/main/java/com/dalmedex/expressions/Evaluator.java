package com.dalmedex.expressions;

/**
 * A basic mapping of a keyname to an anonymous function
 *  that produces the appropriate value from a given source
 *
 */
public interface Evaluator {
	/**
	 * Takes the source object held by a context and returns the value for one key; the result may
	 * be any type.
	 */
	public <T> Object evaluate(T value);
}
