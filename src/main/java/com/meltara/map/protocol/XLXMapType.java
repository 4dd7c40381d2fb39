/*
 * Integer codes for map providers; Max is Integer.MAX_VALUE, not a count of the others.
 */
package com.meltara.map.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface XLXMapType {
    int Baidu = 0;
    int Google = 1;
    int Gaode = 2;
    int CNG = 3;
    int Max = Integer.MAX_VALUE;
}
