/*
 * Identifies the device vendor from Build.MANUFACTURER or from system properties read by
 * reflection. detect runs the checks in a fixed order and returns the first match, or UNKOWN if
 * none match. Each constant carries a keyword that toString returns, a lowercase brand and a
 * numeric code.
 */
package com.rallalia.ZJBaseUtils.Enum;

import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public enum ZJPhoneType {

    /**
     * DEFAULT, with code -1, is never returned by detect.
     */
    DEFAULT("", "", -1),//默认
    UNKOWN("", "unkown", 0), //其它类型
    HUAWEI("HUAWEI", "huawei", 1), //华为
    XIAOMI("XIAOMI", "xiaomi", 2), //小米
    VIVO("VIVO", "vivo", 3), //vivo
    OPPO("OPPO", "oppo", 4), //oppo
    MEIZU("FLYME", "meizu", 5), //魅族
    QIKU("QiKU", "qiku", 6), //奇酷
    HONOR("HONOR", "honor", 7), //荣耀
    GOOGLE("GOOGLE", "google", 8); //谷歌

    private final String keyword;
    private final String brand;
    private final int code;

    ZJPhoneType(String keyword, String brand, int code) {
        this.keyword = keyword;
        this.brand = brand;
        this.code = code;
    }

    /**
     * The order settles overlaps: a manufacturer string that matches several checks, such as one
     * containing both HUAWEI and HONOR, yields HUAWEI because that check runs first.
     */
    public static ZJPhoneType detect() {
        if (ZJPhoneType.isHuawei()) {
            return ZJPhoneType.HUAWEI;
        }
        if (ZJPhoneType.isXiaomi()) {
            return ZJPhoneType.XIAOMI;
        }
        if (ZJPhoneType.isOppo()) {
            return ZJPhoneType.OPPO;
        }
        if (ZJPhoneType.isVivo()) {
            return ZJPhoneType.VIVO;
        }
        if (ZJPhoneType.isFlyme()) {
            return ZJPhoneType.MEIZU;
        }
        if (ZJPhoneType.isQiku()) {
            return ZJPhoneType.QIKU;
        }
        if (ZJPhoneType.isHonor()) {
            return ZJPhoneType.HONOR;
        }
        if (ZJPhoneType.isGoogle()) {
            return ZJPhoneType.GOOGLE;
        }
        return ZJPhoneType.UNKOWN;
    }

    public int getCode() {
        return code;
    }

    public String getBrand() {
        return brand;
    }

    @Override
    public String toString() {
        return keyword;
    }

    /**
     * 是否Google手机
     */
    public static boolean isGoogle() {
        // Upper-cases with Locale.ROOT, so any letter case matches; the other manufacturer checks
        // below compare against fixed spellings only.
        String manufacturer = Build.MANUFACTURER;
        if (null == manufacturer) {
            return false;
        }
        return manufacturer.toUpperCase(Locale.ROOT).contains("GOOGLE");
    }

    /**
     * 是否华为手机
     */
    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        if (null == manufacturer) {
            return false;
        }
        return manufacturer.contains("HUAWEI");
    }
    /**
     * 是否荣耀手机
     */
    public static boolean isHonor() {
        String manufacturer = Build.MANUFACTURER;
        if (null == manufacturer) {
            return false;
        }
        return manufacturer.contains("HONOR");
    }

    /**
     * 是否奇酷手机
     */
    public static boolean isQiku() {
        String manufacturer = Build.MANUFACTURER;
        if (null == manufacturer) {
            return false;
        }
        // Also true for any manufacturer string containing 360.
        return manufacturer.contains("QiKU") || manufacturer.contains("360");
    }

    /**
     * 是否Vivo手机
     */
    public static boolean isVivo() {
        String manufacturer = Build.MANUFACTURER;
        if (null == manufacturer) {
            return false;
        }
        // Accepts only the all-upper or all-lower spelling; a mixed form such as Vivo does not
        // match.
        return manufacturer.contains("VIVO") || manufacturer.contains("vivo");
    }

    /**
     * 是否Oppo手机
     */
    public static boolean isOppo() {
        String manufacturer = Build.MANUFACTURER;
        if (null == manufacturer) {
            return false;
        }
        return manufacturer.contains("OPPO") || manufacturer.contains("oppo");
    }

    /**
     * 是否小米手机
     */
    public static boolean isXiaomi() {
        // Relies on the MIUI version property, not the manufacturer; a missing property or a
        // failed lookup yields the null default, so the result is false.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", null));
    }

    /**
     * 是否魅族手机(Flyme系统)
     */
    public static boolean isFlyme() {
        String displayId = getSystemProperty("ro.build.display.id", null);
        // isEmpty checks for null first, so toLowerCase never runs on a missing display id.
        return !TextUtils.isEmpty(displayId) && displayId.toLowerCase().contains("flyme");
    }

    /**
     * 获取手机厂商，未知的话返回Unkown
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (null != manufacturer) {
            return manufacturer;
        }
        return "Unkown";
    }

    /**
     * Calls the hidden static SystemProperties.get(name, default) through reflection, passing the
     * class as the ignored receiver; any Exception is printed and any other Throwable is
     * swallowed, and in both cases defaultValue is returned.
     */
    public static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            value = (String) clazz.getMethod("get", String.class, String.class).invoke(clazz, propName, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // do nothing
        }
        return value;
    }

}
