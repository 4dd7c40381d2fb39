/*
 * Source-retained IntDef of six display ratio choices numbered 0 to 5, used by lint to check
 * annotated ints; it leaves nothing at run time.
 */
package com.rallalia.zjmediaplayer.Listener;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({
        ZJDisplayRatioType.ScaleAspectFit,
        ZJDisplayRatioType.ScaleToFill,
        ZJDisplayRatioType.ScaleAspectFill,
        ZJDisplayRatioType.R_1_1,
        ZJDisplayRatioType.R_16_9,
        ZJDisplayRatioType.R_4_3,
})
@Retention(RetentionPolicy.SOURCE)
public @interface ZJDisplayRatioType {
    int ScaleAspectFit = 0;
    int ScaleToFill    = 1;
    int ScaleAspectFill = 2;
    int R_1_1            = 3;
    int R_16_9           = 4;
    int R_4_3            = 5;
}
