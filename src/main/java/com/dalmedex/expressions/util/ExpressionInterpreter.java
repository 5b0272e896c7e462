/*
 * Evaluates JEXL expression strings against a caller-supplied JexlContext through one shared
 * interpreter whose engine caches parsed expressions. Callers obtain the instance with
 * getInstance, then call evaluateExpression; JEXL failures are rethrown as ExpressionException.
 */
package com.dalmedex.expressions.util;

import com.dalmedex.expressions.exceptions.ExpressionException;

import org.apache.commons.jexl2.Expression;
import org.apache.commons.jexl2.JexlContext;
import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.JexlException;

public class ExpressionInterpreter {
    private JexlEngine jexlEngine = new JexlEngine();
    private static ExpressionInterpreter instance;

    private ExpressionInterpreter() {
        //Initializing the engine
        jexlEngine.setCache(512);
        // Strict, non-silent settings make JEXL errors throw JexlException instead of producing
        // null results.
        jexlEngine.setLenient(false);
        jexlEngine.setSilent(false);
    }

    public static ExpressionInterpreter getInstance() {
        // Built on the first call; later calls return the same engine and its expression cache.
        if (instance == null) {
            instance = new ExpressionInterpreter();
        }
        return instance;
    }

    public Object evaluateExpression(final String expression, final Object target, final JexlContext context)
        throws ExpressionException {
        // Checks
        if (expression == null || expression.isEmpty()) {
            throw new IllegalArgumentException(
                "ExpressionInterpreter::evaluateExpression Must supply a non-null expression");
        }
        if (target == null) {
            throw new IllegalArgumentException(
                "ExpressionInterpreter::evaluateExpression Must supply a non-null target object");
        }

        try {
            // Create or retrieve a compiled expression
            final Expression ex = jexlEngine.createExpression(expression);

            // Invoke the expression against the context
            return ex.evaluate(context);
        } catch (final JexlException e) {
            // JEXL errors become the checked ExpressionException, while bad arguments stay
            // unchecked IllegalArgumentException.
            throw new ExpressionException(e);
        }
    }
}
