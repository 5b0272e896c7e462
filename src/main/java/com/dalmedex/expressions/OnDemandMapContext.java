package com.dalmedex.expressions;

import java.util.HashMap;

import org.apache.commons.jexl2.JexlContext;

/**
 * A basic class that implements the JexlContext interface
 *  but will only create values when they are needed
 *
 */
public class OnDemandMapContext implements JexlContext {

	private Object valueSource;
	private HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();
	
	/**
	 * Constructor that takes the source object and the evaluators used to produce values from it
	 */
	public OnDemandMapContext(Object source, HashMap<String, Evaluator> evaluators)
	{
		this.valueSource = source;
		this.evaluators = evaluators;
	}
	
	/**
	 * Calls the evaluator registered for this key on the value source;
	 *  if there is no evaluator for the key we'll return null
	 */
	public Object get(String key) {
		// Evaluators are created only here, on lookup, so a key that is never read never runs its
		// evaluator.
		if(evaluators.containsKey(key)) {
			// Each get re-runs the evaluator; nothing is cached between reads of the same key.
			return evaluators.get(key).evaluate(valueSource);
		}
		// A missing key gives null, the same as an evaluator that returns null; use has() to tell
		// them apart.
		return null;
	}

	/**
	 * In no case should we be setting a key in this mapping
	 */
	@Override
	public void set(String key, Object value)  {throw new RuntimeException("Don't call set.");}

	/**
	 * Return if the mapping we have happens to have the requested key
	 */
	public boolean has(String key) {
		return evaluators.containsKey(key);
	}

}
