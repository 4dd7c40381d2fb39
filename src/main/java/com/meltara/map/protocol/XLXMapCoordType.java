/*
 * String names of coordinate systems; the annotation itself is dropped after compilation.
 */
package com.meltara.map.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface XLXMapCoordType {
    String gcj02="gcj02";
    String bd09ll="bd09ll";
    String wgs84="wgs84";
}
