/*
 * Calls the file module through the bridge, where each answer arrives as the first argument of a
 * callback, and checks folder paths, creation, existence, deletion and unzipping. The call helper
 * polls the main looper until the reply is done, then unwraps that argument. The unzip test builds
 * an archive with a directory entry, normal files and one entry whose name climbs out of the
 * target with "..", then checks what was written where.
 */
package com.brivofen.libdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.CatalystInstance;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** C4: the "IFYFileModule" as JS calls it; every answer comes through a Callback. */
@RunWith(RobolectricTestRunner.class)
public class IFYFileModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CatalystInstance bridge;

    @Before
    public void setUp() {
        bridge = new ReactInstanceManager(app, Collections.singletonList(new IFYDownloadPackage()))
                .getCurrentReactContext().getCatalystInstance();
    }

    /**
     * Waits up to 500 × 10 ms; if no callback arrived the assert fails naming the method.
     */
    private Object call(String method, Object... args) throws Exception {
        CatalystInstance.Reply reply = bridge.callMethod("IFYFileModule", method, new JSONArray(Arrays.asList(args)).toString());
        for (int i = 0; i < 500 && !reply.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(method + " answered", reply.callbacks.get(0));
        return reply.callbacks.get(0)[0];
    }

    @Test
    public void folderAndFileOperations() throws Exception {
        // The module is made before any Activity exists; the folder is still this app's own.
        String dir = (String) call("getCacheFilesDirPath");
        // The module answers with the app's external files folder, not the cache folder.
        assertEquals(app.getExternalFilesDir(null).getPath(), dir);

        String nested = dir + "/a/b";
        assertEquals(false, call("fileExists", nested));
        assertEquals(true, call("mkDirs", nested));
        assertEquals(true, call("fileExists", nested));
        File file = new File(nested, "f.txt");
        Files.write(file.toPath(), new byte[]{1, 2});
        assertEquals(true, call("deleteFile", file.getPath()));
        // A second delete of a file already gone answers false.
        assertEquals(false, call("deleteFile", file.getPath()));

        Files.write(file.toPath(), new byte[]{1, 2});
        // deleteDir removes a folder that still holds a subfolder and a file.
        assertEquals(true, call("deleteDir", dir + "/a"));
        assertFalse(new File(dir, "a").exists());
    }

    @Test
    public void unzipKeepsEntriesInsideTheTarget() throws Exception {
        File root = new File(app.getCacheDir(), "unzip");
        File zip = new File(root, "in.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The directory entry comes first, so "sub" exists before its file is written.
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/a.txt"));
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            // This name resolves to root/out2, outside the target folder; the assert below checks
            // nothing was written there.
            out.putNextEntry(new ZipEntry("../out2/evil.txt"));
            out.write("bad".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("b.txt"));
            out.write("world".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(root, "out");

        // The archive as a whole still answers true even with the escaping entry in it.
        assertEquals(true, call("unzip", zip.getPath(), target.getPath()));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(target, "sub/a.txt").toPath()));
        assertArrayEquals("world".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(target, "b.txt").toPath()));
        assertFalse(new File(root, "out2/evil.txt").exists());

        // A missing archive answers false.
        assertEquals(false, call("unzip", new File(root, "none.zip").getPath(), target.getPath()));
    }
}
