/*
 * Evaluates expressions through ExpressionInterpreter using a context built on a map of three
 * sizes. The context's evaluators read the map and record each key they read. The tests check the
 * result and which values were read. They also check that bad expressions are wrapped in
 * ExpressionException, that a missing expression or target is refused, and how the context handles
 * unknown keys and writes.
 */
package com.dalmedex.expressions.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalmedex.expressions.Evaluator;
import com.dalmedex.expressions.OnDemandMapContext;
import com.dalmedex.expressions.exceptions.ExpressionException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.jexl2.JexlException;
import org.junit.Test;

public class ExpressionInterpreterTest {
	/**
	 * Keys in the order their evaluators ran.
	 */
	private final List<String> read = new ArrayList<String>();
	private final OnDemandMapContext context;

	public ExpressionInterpreterTest() {
		HashMap<String, Integer> sizes = new HashMap<String, Integer>();
		HashMap<String, Evaluator> evaluators = new HashMap<String, Evaluator>();
		for (final String key : Arrays.asList("width", "height", "depth")) {
			// sizes.size() grows with each put, so width is 3, height is 4 and depth is 5.
			sizes.put(key, sizes.size() + 3);
			evaluators.put(key, new Evaluator() {
				public <T> Object evaluate(T source) {
					read.add(key);
					// The source is cast to a Map because the context is given the sizes map, not
					// the evaluation target.
					return ((Map<?, ?>) source).get(key);
				}
			});
		}
		context = new OnDemandMapContext(sizes, evaluators);
	}

	private Object evaluate(String expression, Object target) throws ExpressionException {
		return ExpressionInterpreter.getInstance().evaluateExpression(expression, target, context);
	}

	@Test
	public void evaluatesWithOnlyTheValuesTheExpressionReads() throws Exception {
		// 3 times 4 is 12. Only width and height are read, so depth's evaluator never runs.
		assertEquals(12, ((Number) evaluate("width * height", this)).intValue());
		assertEquals(Arrays.asList("width", "height"), read);
	}

	@Test
	public void undefinedVariablesAndParseErrorsRaiseExpressionException() {
		// "length" has no evaluator, and "width *" cannot be parsed. Both are reported with the
		// engine's exception as the cause.
		for (String bad : Arrays.asList("length * 2", "width *")) {
			try {
				evaluate(bad, this);
				fail(bad);
			} catch (ExpressionException e) {
				assertTrue(e.getCause() instanceof JexlException);
			}
		}
	}

	@Test
	public void missingExpressionOrTargetIsRefused() throws Exception {
		for (String expression : Arrays.asList(null, "", "width")) {
			try {
				// A null or empty expression with a real target, and a valid expression with a
				// null target, each throw IllegalArgumentException.
				evaluate(expression, "width".equals(expression) ? null : this);
				fail(expression);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void contextHasNoMissingKeyAndCannotBeSet() {
		// An unknown key is absent and reads as null. Writing even a known key throws.
		assertFalse(context.has("length"));
		assertNull(context.get("length"));
		try {
			context.set("width", 1);
			fail();
		} catch (RuntimeException expected) {
		}
	}
}
