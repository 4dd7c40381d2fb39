/*
 * Robolectric tests of the XLXStorage React module, called through js().callMethod with the
 * synchronous return value read directly. They check that typed values, nested maps and lists
 * survive storing and reading, the type prefixes that stored text carries, prefix-based bulk
 * removal, and when saveIMEI copies the stored device id to external storage.
 */
package com.brirodor.Engine.API;

import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.brirodor.MainActivity;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.ZJBaseUtils.System.ZJSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XLXStorageTest {

    /**
     * Only the synchronous return value is used; the reply's promise fields are ignored.
     */
    private static Object call(String method, String args) {
        return js().callMethod("XLXStorage", method, args).returned;
    }

    @Test
    public void typedValuesMapsAndListsRoundTrip() {
        start();
        // The Java literal becomes JSON with escaped quotes and decodes to a, b "c" {d=e}, mixing
        // commas, quotes, braces and an equals sign that must all come back intact.
        String text = "a, b \\\"c\\\" {d=e}";
        assertEquals(true, call("setMultItem", "[{\"f\":1.5, \"b\":true, \"s\":\"plain\", \"o\":{\"t\":\"" + text
                + "\", \"n\":[2, \"x y\"]}}]"));
        // Each list entry is a [key, value] pair; ["short"] has no value and is not stored, as the
        // later null check shows, and "skip" is not a pair at all.
        assertEquals(true, call("setMultItemList", "[[[\"a\", [\"" + text + "\", {\"k\":\"v w\"}]], [\"short\"], \"skip\"]]"));
        // A value sent with the int prefix is kept as typed text, so getMultItem reads it back as
        // the int 7.
        assertEquals(true, call("setItem", "[\"i\", \"__rn_storage_int__7\"]"));
        // Removing a key that was never set still returns true.
        assertEquals(true, call("removeItem", "[\"gone\"]"));

        ReadableMap read = (ReadableMap) call("getMultItem", "[[\"f\", \"b\", \"s\", \"o\", \"a\", \"i\", \"gone\", \"short\"]]");
        assertEquals(1.5, read.getDouble("f"), 0);
        assertTrue(read.getBoolean("b"));
        assertEquals("plain", read.getString("s"));
        assertEquals(7, read.getInt("i"));
        ReadableMap object = read.getMap("o");
        assertEquals("a, b \"c\" {d=e}", object.getString("t"));
        assertEquals(Arrays.asList(2, "x y"), object.getArray("n").toArrayList());
        assertEquals("a, b \"c\" {d=e}", read.getArray("a").getString(0));
        assertEquals("v w", read.getArray("a").getMap(1).getString("k"));
        // Keys never stored, or removed, read back as null.
        assertTrue(read.isNull("gone") && read.isNull("short"));

        // getItem gives the stored text with its type prefix.
        assertEquals("__rn_storage_bool__true", call("getItem", "[\"b\"]"));
        assertEquals("__rn_storage_float__1.5", call("getItem", "[\"f\"]"));
        // Maps and lists are stored as prefixed text; only the prefix and opening bracket are
        // checked here.
        assertTrue(((String) call("getItem", "[\"o\"]")).startsWith("__rn_storage_object__{"));
        assertTrue(((String) call("getItem", "[\"a\"]")).startsWith("__rn_storage_array__["));
        assertEquals(true, call("removeItem", "[\"s\"]"));
        assertNull(call("getItem", "[\"s\"]"));
    }

    @Test
    public void magicKeyRemovalAndImeiBackup() throws Exception {
        MainActivity activity = start();
        for (String key : new String[]{"mk_1", "mk_2", "x_mk"}) {
            call("setItem", "[\"" + key + "\", \"v\"]");
        }
        // Removes the keys starting with "mk_"; x_mk only contains it and survives.
        assertEquals(true, call("removeMagicKey", "[\"mk_\", 1]"));
        assertNull(call("getItem", "[\"mk_1\"]"));
        assertNull(call("getItem", "[\"mk_2\"]"));
        assertEquals("v", call("getItem", "[\"x_mk\"]"));
        assertEquals(false, call("removeMagicKey", "[\"mk\", 4]"));

        // The device id goes to external storage only with the write permission, and once.
        File backup = new File(Environment.getExternalStorageDirectory(), "." + ZJSystem.getAppName(activity) + "/.IMEI");
        backup.delete();
        activity.getSharedPreferences(".IMEI", Context.MODE_PRIVATE).edit().putString("IMEI", "111222333444555").commit();
        // Without the permission the call still returns true, though no file appears.
        assertEquals(true, call("saveIMEI", "[]"));
        assertFalse(backup.exists());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call("saveIMEI", "[]");
        activity.getSharedPreferences(".IMEI", Context.MODE_PRIVATE).edit().putString("IMEI", "999").commit();
        call("saveIMEI", "[]");
        // The file holds a Java-serialised map whose IMEI entry must still be the first id, not
        // 999 saved after it.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(backup))) {
            assertEquals("111222333444555", ((Map<?, ?>) in.readObject()).get("IMEI"));
        }
    }
}
