/*
 * Robolectric tests of the XLXFile API, reached both through MainApplicationTest.engine with a
 * method name and a JSON string holding a param object, and through the XLXFile React module's own
 * methods. They check summed file sizes, filtering of existing paths, recursive deletion, copying
 * a raw resource into a file cache, asset lookup, that sizing a folder does not leave files open,
 * and the error codes for missing or mistyped parameters.
 */
package com.brirodor.Engine.API;

import static com.brirodor.MainApplicationTest.engine;
import static com.brirodor.MainApplicationTest.js;
import static com.brirodor.MainApplicationTest.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirodor.MainActivity;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableMap;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.torbetra.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XLXFileTest {

    /**
     * Wraps the paths in a param object, e.g. files("files", "/x", "/y") gives
     * {"param":{"files":["/x","/y"]}}.
     */
    private static String files(String key, String... paths) throws JSONException {
        return "{\"param\":" + new JSONObject().put(key, new JSONArray(Arrays.asList(paths))) + "}";
    }

    /**
     * Reads the data entry of the reply's resolved value; the cast fails if the value is not a
     * map.
     */
    private static Object data(CatalystInstance.Reply reply) {
        return ((ReadableMap) reply.value).toHashMap().get("data");
    }

    @Test
    public void sizeExistenceDeletionAndRawResourcePath() throws Exception {
        MainActivity activity = start();
        File dir = new File(ZJFileManager.filesDir, "xlxfile");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "abc".getBytes());
        Files.write(new File(dir, "sub/b.txt").toPath(), "defg".getBytes());
        String a = new File(dir, "a.txt").getPath();
        String missing = new File(dir, "none").getPath();

        // Sizes are summed over the whole tree: a.txt's 3 bytes plus sub/b.txt's 4 give "7", a
        // string; the missing path adds nothing.
        assertEquals("7", data(engine("XLXFile.getFilesSize", files("files", dir.getPath(), missing))));
        // isExist returns only the listed paths that exist.
        assertEquals(Arrays.asList(a), data(engine("XLXFile.isExist", files("list", a, missing))));
        // Deleting the directory removes its files and subfolder too, as the next assertion
        // checks.
        assertEquals(true, engine("XLXFile.deleteFiles", files("files", dir.getPath())).resolved);
        assertFalse(dir.exists());

        // findResPath copies raw resource jingbao1 into FileCache under the files directory and
        // returns that path; the byte comparison below checks the copy.
        String path = (String) data(engine("XLXFile.findResPath", "{\"param\":{\"name\":\"jingbao1\", \"type\":\"wav\"}}"));
        assertEquals(new File(ZJFileManager.filesDir, "FileCache/jingbao1.wav").getPath(), path);
        try (InputStream raw = activity.getResources().openRawResource(R.raw.jingbao1)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(path).toPath()));
        }
        // With no name, findResPath resolves with an empty string rather than rejecting.
        assertEquals("", data(engine("XLXFile.findResPath", "{\"param\":{}}")));

        // XLXFile's own promise methods answer like the engine's.
        CatalystInstance.Reply assets = js().callMethod("XLXFile", "isExistAsset",
                "[{\"list\":[\"asset:///Icon_blue_passenger.png\", \"asset:///none.png\", \"icon_nav_back\", \"none\"]}]");
        assertEquals(Arrays.asList("asset:///Icon_blue_passenger.png", "icon_nav_back"), data(assets));
        CatalystInstance.Reply exists = js().callMethod("XLXFile", "isExist", "[{\"path\":\"" + path + "\"}]");
        assertEquals(Arrays.asList(path), data(exists));
    }

    @Test
    public void folderSizeLetsItsFilesGo() throws Exception {
        start();
        File dir = new File(ZJFileManager.filesDir, "many");
        dir.mkdirs();
        for (int i = 0; i < 40; i++) {
            Files.write(new File(dir, i + ".txt").toPath(), "a".getBytes());
        }
        // Open descriptors of this process are counted before and after; with slack of 10, sizing
        // 40 files must not leave one open per file.
        File fds = new File("/proc/self/fd");
        int open = fds.list().length;
        // Each file holds one byte, so forty give "40".
        assertEquals("40", data(engine("XLXFile.getFilesSize", files("files", dir.getPath()))));
        assertTrue(fds.list().length < open + 10);
    }

    @Test
    public void errorCodes() {
        start();
        // A missing param, or files given as a string instead of an array, rejects with -3.
        assertEquals("-3", engine("XLXFile.deleteFiles", "{}").code);
        assertEquals("-3", engine("XLXFile.getFilesSize", "{\"param\":{\"files\":\"a\"}}").code);
        // A path or asset name that does not exist rejects with -100.
        assertEquals("-100", engine("XLXFile.isExist", "{\"param\":{\"path\":\"/none/such\"}}").code);
        assertEquals("-100", engine("XLXFile.isExistAsset", "{\"param\":{\"name\":\"none\"}}").code);
        // The module's own isExist with no path also rejects with -100 and carries no value.
        CatalystInstance.Reply reply = js().callMethod("XLXFile", "isExist", "[{}]");
        assertEquals("-100", reply.code);
        assertNull(reply.value);
    }
}
