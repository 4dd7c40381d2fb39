/*
 * Integer codes for how fence points are grouped into rings; the annotation itself is kept only in
 * source.
 */
package com.meltara.map.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FenceLoopState {
    int Normal = 0; //不环
    int EqualRadius = 1;// 等半经环
    int AtLoop = 2;//按环，
    int AtAll = 3; //按加入的所有点为一个环
}
