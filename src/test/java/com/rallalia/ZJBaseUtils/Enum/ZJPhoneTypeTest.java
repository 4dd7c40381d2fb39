/*
 * Checks that ZJPhoneType.detect maps Build.MANUFACTURER values, given in mixed case, onto brand
 * constants that carry a numeric code and a lowercase brand name, with an unrecognised maker
 * giving UNKOWN. It also checks that ZJDate.parseDate turns text matching a pattern into a Date
 * and yields null for text that does not match.
 */
package com.rallalia.ZJBaseUtils.Enum;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.rallalia.ZJBaseUtils.Date.ZJDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Brand detection, and date parsing that the splash ads rest on. */
@RunWith(RobolectricTestRunner.class)
public class ZJPhoneTypeTest {

    /**
     * Build.MANUFACTURER is a static final field, so the helper rewrites it by reflection before
     * each detect call. The value stays set for any later calls in the same test.
     */
    private static ZJPhoneType detect(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        return ZJPhoneType.detect();
    }

    @Test
    public void brandFromManufacturerOrSystemProperty() {
        assertEquals(ZJPhoneType.HUAWEI, detect("HUAWEI"));
        assertEquals(ZJPhoneType.HONOR, detect("HONOR"));
        assertEquals(ZJPhoneType.VIVO, detect("vivo"));
        assertEquals(ZJPhoneType.OPPO, detect("OPPO"));
        assertEquals(ZJPhoneType.GOOGLE, detect("Google"));
        assertEquals(ZJPhoneType.UNKOWN, detect("robolectric"));
        assertEquals(1, ZJPhoneType.HUAWEI.getCode());
        assertEquals("huawei", ZJPhoneType.HUAWEI.getBrand());

        // The system property is overridden before that manufacturer is tried, so the property
        // path has a value to read.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        assertEquals(ZJPhoneType.XIAOMI, detect("Xiaomi"));
    }

    @Test
    public void parseDateMatchesThePatternOrGivesNull() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(ZJDate.parseDate("2025-02-12 08:30:00", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(2025, calendar.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
        assertEquals(8, calendar.get(Calendar.HOUR_OF_DAY));
        // A slash-separated date does not fit the pattern, so parseDate returns null instead of
        // throwing.
        assertEquals(null, ZJDate.parseDate("12/02/2025", "yyyy-MM-dd HH:mm:ss"));
    }
}
