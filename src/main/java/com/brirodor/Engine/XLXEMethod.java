/*
 * Runtime-visible annotation holding an int value (default -1) and a blocking-synchronous flag
 * (default false).
 */
package com.brirodor.Engine;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XLXEMethod {
  int value() default -1;

  boolean isBlockingSynchronousMethod() default false;
}
