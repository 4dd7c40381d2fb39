/*
 * Tests ZJUserStorage, a singleton over SharedPreferences. Before initDefault, writes fail and the
 * getters give their defaults, with getString giving empty text. After init, typed values
 * round-trip and land in the preferences file named default_name, missing keys give null or the
 * given default, and remove works. removeKeysMatching takes a pattern and a mode from 0 to 3, and
 * refuses a null pattern or mode 4 without changing anything.
 */
package com.rallalia.ZJBaseUtils.UserStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ZJUserStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ZJUserStorage storage;

    @Before
    public void setUp() {
        // Resets the singleton so each test starts uninitialised; otherwise an initDefault from an
        // earlier test would carry over.
        ReflectionHelpers.setStaticField(ZJUserStorage.class, "sInstance", null);
        storage = ZJUserStorage.getInstance();
    }

    @Test
    public void typedValuesAfterInitAndDefaultsBefore() {
        // Before initDefault, writes return false and store nothing.
        assertFalse(storage.putString("s", "text"));
        assertEquals("d", storage.getStringOrDefault("s", "d"));
        // Uninitialised, getString gives empty text, whereas after init a missing key gives null.
        assertEquals("", storage.getString("s"));
        assertEquals(3, storage.getIntOrDefault("i", 3));

        storage.initDefault(app);
        assertTrue(storage.putString("s", "text"));
        assertTrue(storage.putInt("i", 7));
        // 1L << 40 is beyond int range, so this shows longs are stored in full.
        assertTrue(storage.putLong("l", 1L << 40));
        assertTrue(storage.putBoolean("b", true));
        assertEquals("text", storage.getString("s"));
        assertEquals(7, storage.getIntOrDefault("i", 0));
        assertEquals(7, storage.getInt("i"));
        assertEquals(1L << 40, storage.getLongOrDefault("l", 0));
        assertTrue(storage.getBoolean("b"));
        assertTrue(storage.getBooleanOrDefault("b", false));
        assertNull(storage.getString("missing"));
        assertEquals(5, storage.getIntOrDefault("missing", 5));
        // Reads the preferences file directly, which shows initDefault writes to the file named
        // default_name.
        assertEquals(7, app.getSharedPreferences("default_name", 0).getInt("i", 0));

        assertTrue(storage.remove("s"));
        assertEquals("gone", storage.getStringOrDefault("s", "gone"));
    }

    @Test
    public void removeKeysMatchingByMode() {
        storage.initDefault(app);
        // The keys are chosen so each mode removes exactly one of them. Mode 0 takes ad as an
        // exact match, 1 takes ad_1 as starting with ad, 2 takes x_ad as ending with it, and 3
        // takes pad_x as containing it.
        for (String key : Arrays.asList("ad", "ad_1", "x_ad", "pad_x", "other")) {
            storage.putString(key, key);
        }
        // A null pattern and mode 4 both return false, and the unchanged count of 5 shows nothing
        // was removed.
        assertFalse(storage.removeKeysMatching(null, 0));
        assertFalse(storage.removeKeysMatching("ad", 4));
        assertEquals(5, storage.getAllKeys().size());

        storage.removeKeysMatching("ad", 0);
        assertEquals(new HashSet<>(Arrays.asList("ad_1", "x_ad", "pad_x", "other")), new HashSet<>(storage.getAllKeys()));
        storage.removeKeysMatching("ad", 1);
        assertEquals(new HashSet<>(Arrays.asList("x_ad", "pad_x", "other")), new HashSet<>(storage.getAllKeys()));
        storage.removeKeysMatching("ad", 2);
        assertEquals(new HashSet<>(Arrays.asList("pad_x", "other")), new HashSet<>(storage.getAllKeys()));
        storage.removeKeysMatching("ad", 3);
        assertEquals(new HashSet<>(Arrays.asList("other")), new HashSet<>(storage.getAllKeys()));
    }
}
