/*
 * Integer codes 0 to 3 for touch phases; the annotation itself is kept only in source.
 */
package com.meltara.map.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface XLXMapTouchEventType {
    int Start = 0;
    int End = 1;
    int Move = 2;
    int Cancel = 3;
}
