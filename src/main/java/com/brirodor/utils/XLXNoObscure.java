/*
 * Marker annotation kept at runtime; isObscure defaults to false.
 */
package com.brirodor.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XLXNoObscure {
    boolean isObscure() default false;
}
