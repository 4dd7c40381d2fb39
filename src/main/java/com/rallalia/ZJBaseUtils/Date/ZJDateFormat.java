/*
 * Collects SimpleDateFormat pattern strings as constants of a source-retained annotation type, to
 * pass as the pattern to ZJDate.getFormat or ZJDate.parseDate.
 */
package com.rallalia.ZJBaseUtils.Date;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
    详细日期解析,可直接参数引用
*/
@Retention(RetentionPolicy.SOURCE)
public @interface ZJDateFormat {
    /**
     * Annotation fields are implicitly public static final, so each one is a compile-time constant
     * that can stand wherever a pattern string is expected.
     */
    String yyyy_MM_dd = "yyyy-MM-dd";
    String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";

    String dd_MM_yyyy = "dd-MM-yyyy";

    String yyyyMMdd = "yyyyMMdd";
    String yyyyMMddHHmmss = "yyyyMMddHHmmss";


    /**
     * 年
     */
    String year = "yyyy";

    /**
     * 月
     */
    String month = "MM";

    /**
     * 日
     */
    String day = "dd";

    /**
     * 小时
     */
    String hour = "HH";

    /**
     * 分钟
     */
    String min = "mm";

    /**
     * 分钟-秒
     */
    String min_Sec="mm:ss";

    /**
     * 秒
     */
    String sec = "ss";


    /**
     * 时间（小时.分钟.秒）
     */
    String time = "HH:mm:ss";

    /**
     * 小时（小时.分钟）
     */
    String hour_Min="HH:mm";

}
