/*
 * Exercises ZJFileManager's file operations inside a temporary folder, and its resource URI
 * builder. The copy test builds a small tree and checks the error codes for a missing source and
 * for a directory passed to copyFile. It then copies the whole tree and moves it into a directory
 * that already holds one file, first without forcing and then with it, while listed names stay in
 * the source. The backup is then deleted recursively. The URI test expects the android.resource
 * form for an existing resource and null for a missing or empty name.
 */
package com.rallalia.ZJBaseUtils.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZJFileManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the parent directories before writing, so nested paths such as sub/b.txt work, and
     * returns the written file.
     */
    private File write(String path, String text) throws IOException {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Builds the absolute path string under the temporary root, which is the form the
     * ZJFileManager methods take.
     */
    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    @Test
    public void copyMoveExcludingAndDelete() throws IOException {
        write("last/a.txt", "A");
        write("last/sub/b.txt", "B");
        write("last/index.android.bundle", "bundle");

        // A source that does not exist gives -1.
        assertEquals(-1, ZJFileManager.copyFileOrDir(path("none"), path("backup")));
        // copyFile given a directory as its source gives -2.
        assertEquals(-2, ZJFileManager.copyFile(path("last"), path("backup/x")));
        // 0 means the whole tree reached the backup, nested files and the bundle included.
        assertEquals(0, ZJFileManager.copyFileOrDir(path("last"), path("backup")));
        assertEquals("B", read("backup/sub/b.txt"));
        assertEquals("bundle", read("backup/index.android.bundle"));

        // Excluded names stay behind; an existing target is kept unless forced.
        write("app/a.txt", "old");
        ArrayList<String> excluded = new ArrayList<>(Arrays.asList("index.android.bundle", ".DS_Store"));
        ZJFileManager.moveDirectoryExcluding(path("last"), path("app"), false, excluded);
        assertEquals("old", read("app/a.txt"));
        assertEquals("A", read("last/a.txt"));
        assertEquals("B", read("app/sub/b.txt"));
        assertFalse(new File(tmp.getRoot(), "last/sub/b.txt").exists());
        assertFalse(new File(tmp.getRoot(), "app/index.android.bundle").exists());
        assertTrue(new File(tmp.getRoot(), "last/index.android.bundle").exists());
        // With force, the a.txt left behind in last now replaces the copy in the target.
        ZJFileManager.moveDirectoryExcluding(path("last"), path("app"), true, excluded);
        assertEquals("A", read("app/a.txt"));

        ZJFileManager.deleteRecursively(path("backup"));
        assertFalse(new File(tmp.getRoot(), "backup").exists());
    }

    @Test
    public void resourceUris() {
        assertEquals("android.resource://com.torbetra.app/mipmap/ic_launcher",
                ZJFileManager.getResourceUri(RuntimeEnvironment.getApplication(), ZJFileManager.RES.MIPMAP, "ic_launcher").toString());
        // An unknown resource name gives null rather than a URI.
        assertNull(ZJFileManager.getResourceUri(RuntimeEnvironment.getApplication(), ZJFileManager.RES.RAW, "missing"));
        assertNull(ZJFileManager.getResourceUri(RuntimeEnvironment.getApplication(), ZJFileManager.RES.DRAWABLE, ""));
    }
}
