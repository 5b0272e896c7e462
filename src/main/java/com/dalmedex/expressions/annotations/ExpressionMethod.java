/*
 * Runtime-retained method marker; its usageName becomes a button label and a bound name in the
 * expression editor.
 */
package com.dalmedex.expressions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExpressionMethod {
  String usageName();
}
