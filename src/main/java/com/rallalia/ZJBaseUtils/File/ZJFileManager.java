/*
 * Static helpers for an Android app's file work, sharing state set by init: the application
 * context, the cache, files and data directory paths, and up to three registered resource classes.
 * Path routines measure, copy, move and delete single files or whole directory trees recursively;
 * the copy routines report int status codes and most others swallow errors. Resource routines turn
 * a resource name into an android.resource Uri, or copy its bytes into a FileCache folder, finding
 * ids by reflection on the registered classes. Bitmap helpers load images from assets or app files
 * and save them as PNG or JPEG. getFileCacheDir, copyResourceToCache and createFileOrDir build
 * paths on filesDir, so init should run first.
 */
package com.rallalia.ZJBaseUtils.File;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ZJFileManager {
    private static Context appContext;
    /**
     * Each directory path stays empty until init runs, then holds an absolute path taken from the
     * application context.
     */
    public static String cacheDir    = "";
    public static String dataDir     = "";
    public static String filesDir    = "";

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
        Environment.getDataDirectory().getAbsolutePath();
        Environment.getDownloadCacheDirectory().getAbsolutePath();
    }

    /**
     * toString gives the resource folder name, which serves both as the getIdentifier type and as
     * a path segment in the Uri from getResourceUri.
     */
    public static enum RES {
        RAW("raw"),
        DRAWABLE("drawable"),
        MIPMAP("mipmap");

        private final String resName;

        RES(String resName) {
            this.resName = resName;
        }

        @Override
        public String toString() {
            return resName;
        }
    }

    /**
     * Classes registered through init and read by getResourceId; one left null makes every lookup
     * against it yield 0.
     */
    private static Class<?> rawResourceClass = null;
    private static Class<?> drawableResourceClass = null;
    private static Class<?> mipmapResourceClass = null;

    /**
     * Directory setup runs only while appContext is null and filesDir is empty. Each class slot is
     * filled only while it is still null, so a later call can fill a slot that was passed as null
     * but never replaces one already set.
     */
    public static void init(Context context, Class<?> rawResource, Class<?> drawableResource, Class<?> mipmapResource) {
        if (appContext == null && (filesDir == null || filesDir.length() == 0)) {
            appContext   = context.getApplicationContext();
            cacheDir    = appContext.getCacheDir().getAbsolutePath();
            filesDir    = appContext.getFilesDir().getAbsolutePath();
            // getDataDir needs API 24 (N); older releases use the files directory as dataDir.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dataDir     = appContext.getDataDir().getAbsolutePath();
            } else {
                dataDir     = filesDir;
            }
            Environment.getExternalStorageState();
        }
        if (rawResourceClass == null) {
            rawResourceClass = rawResource;
        }
        if (drawableResourceClass == null) {
            drawableResourceClass = drawableResource;
        }
        if (mipmapResourceClass == null) {
            mipmapResourceClass = mipmapResource;
        }
    }

    public static Class<?> getMipmapResourceClass() {
        return mipmapResourceClass;
    }

    public static Class<?> getRawResourceClass() {
        return rawResourceClass;
    }

    public static Class<?> getDrawableResourceClass() {
        return drawableResourceClass;
    }

    /**
     * Same folder copyResourceToCache writes into; before init filesDir is empty, which gives
     * "/FileCache".
     */
    public static String getFileCacheDir() {
        return ZJFileManager.filesDir + File.separator + "FileCache";
    }

    /**
     * Any exception thrown while building the File or checking it counts as absent, so the method
     * returns false instead of throwing.
     */
    public static boolean fileExists(String path) {
        if (path == null)
            return false;
        try {
            File file = new File(path);
            if (file.exists())
                return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Entries that throw add nothing and the loop goes on. Example: a 10-byte file plus a folder
     * holding 5- and 7-byte files totals 22.
     */
    public static long getTotalSize (ArrayList<String> list) {
        long tSize = 0;
        for (String path : list) {
            File f = new File(path);
            try {
                tSize += f.isDirectory() ? getFolderSize(f) : getFileSize(f);
            } catch (Exception e) {

            }
        }
        return tSize;
    }

    /**
     * The size is the count that available() reports on a freshly opened stream; a missing file
     * counts 0.
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    /**
     * Recurses into each subdirectory and adds each regular file's size through getFileSize.
     */
    private static long getFolderSize(File f) throws Exception {
        long size = 0;
        File[] fileList = f.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + getFileSize(fileList[i]);
            }
        }
        return size;
    }

    /**
     * Returns -1 when src is missing, copyFile's code when src is a file, and 0 for a directory;
     * the results of nested copies are not checked.
     */
    public static int copyFileOrDir(String src, String dst) {
        File src_dir = new File(src);
        if (!src_dir.exists()) {
            return -1;
        }
        if (src_dir.isFile()) {
            return copyFile(src, dst);
        }
        File[] children = src_dir.listFiles();
        // listFiles gives null when the directory can't be listed, and then the destination is not
        // created.
        if (children == null) {
            return 0;
        }
        File dst_dir = new File(dst);
        if (!dst_dir.exists()) {
            dst_dir.mkdirs();
        }
        for (int i=0; i<children.length; ++i) {
            if (children[i].isDirectory()) {
                // Subdirectory paths get a trailing slash, which File drops when it normalizes the
                // path on the next call.
                String subSrc   = children[i].getPath() + "/";
                String subDst   = dst_dir.getPath() + "/" + children[i].getName() + "/";
                copyFileOrDir(subSrc, subDst);
            } else {
                String subSrc   = children[i].getPath();
                String subDst   = dst_dir.getPath() + "/" + children[i].getName();
                copyFile(subSrc, subDst);
            }
        }
        return 0;
    }

    /**
     * Codes: -1 missing, -2 not a regular file, -3 unreadable, -4 when opening or copying throws,
     * 0 on success.
     */
    public static int copyFile(String src, String dst) {
        File src_file = new File(src);
        if (!src_file.exists()) {
            return -1;
        }
        if (!src_file.isFile()) {
            return -2;
        }
        if (!src_file.canRead()) {
            return -3;
        }
        File dst_file = new File(dst);
        // An existing destination is removed first, so the copy replaces it.
        if (dst_file.exists()) {
            dst_file.delete();

        }
        if (!dst_file.getParentFile().exists()) {
            dst_file.getParentFile().mkdirs();
        }
        try {
            java.io.InputStream in = new FileInputStream(src);
            java.io.OutputStream out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream; a 2500-byte file is written as chunks of 1024,
            // 1024 and 452.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -4;
    }

    /**
     * Only an existing regular file is moved. The result of renameTo is returned as is, and no
     * copy is tried if the rename fails.
     */
    public static boolean moveFile(String srcPath, String dstPath) {
        File src = new File(srcPath);
        if (src.isFile()
                && src.exists()) {
            File dst = new File(dstPath);
            dst.getParentFile().mkdirs();
            return src.renameTo(dst);
        }
        return false;
    }

    /**
     * Children go through deleteAll, which calls back here for each one, so every directory is
     * emptied bottom-up before its own delete; a missing path does nothing.
     */
    public static void deleteRecursively(String path) {
        File originFile = new File(path);
        if (originFile.exists()) {
            if (originFile.isDirectory()) {
                ArrayList<String> pathList = new ArrayList<>();
                File[] originFileList = originFile.listFiles();
                for (File f : originFileList) {
                    pathList.add(f.getAbsolutePath());
                }
                ZJFileManager.deleteAll(pathList);
            }
            originFile.delete();
        }
    }

    public static void deleteAll(ArrayList<String> pathList) {
        for (String fPath : pathList) {
            deleteRecursively(fPath);
        }
    }

    /**
     * Moves files by rename, descending into each subfolder. Names in notPathName are skipped at
     * any depth, but only for files; directories are always descended into, and the source
     * directories themselves remain.
     */
    public static void moveDirectoryExcluding(String fPath, String tPath, boolean force, ArrayList<String> notPathName) {
        File f1 = new File(fPath);
        File[] files = f1.listFiles();
        if (files == null || files.length == 0)
            return;
        for (File f : files) {
            String fName = f.getName();
            boolean isDir = f.isDirectory();
            if (!isDir && notPathName.contains(f.getName()))
                continue;
            if (isDir) {
                String fSPath = fPath + File.separator + fName;
                String tSPath = tPath + File.separator + fName;
                moveDirectoryExcluding(fSPath, tSPath, force, notPathName);
            } else {
                String tSPath = tPath + File.separator + fName;
                File targetFile = new File(tSPath);
                targetFile.getParentFile().mkdirs();
                boolean exists = targetFile.exists();
                // Without force an existing target is kept and the source file stays; with force
                // the target is deleted before the rename.
                if (exists && !force)
                    continue;
                if (exists) {
                    targetFile.delete();
                }
                f.renameTo(targetFile);
            }
        }
    }

    public static String getMimeType(File file) {

        String extension = getFileExtension(file);

        if (extension == null)
            return "file/*";

        String type=android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);


        if (type == null || type.isEmpty())
            return "file/*";

        return type;
    }

    /**
     * Gives the lower-cased text after the last dot, or null for a missing file, a directory, or a
     * name that has no dot or ends in one; "a.tar.GZ" gives "gz".
     */
    public static String getFileExtension(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            String name = file.getName();
            if (name.equals("") || name.endsWith("."))
                return null;
            int dotIndex = name.lastIndexOf(".");
            return (dotIndex == -1) ? null : name.substring(dotIndex + 1).toLowerCase(Locale.US);
        }
        return null;
    }

    public static Uri getResourceUri(Context context, RES resourceType, String resourceName) {
        context = context.getApplicationContext();
        int resourceId = 0;
        String packageName = context.getPackageName();
        try {
            // A null or empty name returns null before any lookup.
            if (TextUtils.isEmpty(resourceName))
                return null;
            Resources resources = context.getResources();
            resourceId = resources.getIdentifier(resourceName, resourceType.toString(), packageName);
            if (resourceId <= 0) {
                switch (resourceType) {
                    case RAW:
                        resourceId = getResourceId(resourceName, getRawResourceClass());
                        break;

                    case MIPMAP:
                        resourceId = getResourceId(resourceName, getMipmapResourceClass());
                        break;

                    case DRAWABLE:
                        // The id read from the drawable class is dropped; resourceId comes from the
                        // mipmap class.
                        getResourceId(resourceName, getDrawableResourceClass());
                        resourceId = getResourceId(resourceName, getMipmapResourceClass());
                        break;

                    default:
                        break;
                }
            }

            if (resourceId != 0) {
                return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + packageName + '/' + resourceType.toString() + '/' + resourceName);
            }

        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the public static int field with this name; a null name, a null class or any
     * reflection failure gives 0.
     */
    public static int getResourceId(String name, Class<?> resourceClass) {
        int id = 0;
        if (name != null && resourceClass != null) {
            try {
                id = resourceClass.getField(name).getInt(null);
            } catch (Exception ignored) {

            }
        }
        return id;
    }

    /**
     * Writes the resource into FileCache under filesDir, naming the file with the suffix after a
     * dot, so name intro with suffix mp3 becomes FileCache/intro.mp3. Returns null when the id is
     * 0, or when opening the resource or creating the file throws.
     */
    public static String copyResourceToCache(Context context, String name, String suffix, Class<?> resourceClass) {
        String fileName = name;
        if (suffix != null && suffix.length() > 0) {
            fileName += '.' + suffix;
        }
        File cache = new File(ZJFileManager.filesDir + File.separator + "FileCache", fileName);
        cache.getParentFile().mkdirs(); // 保证父目录存在
        String cacheFileName = null;
        try {
            InputStream res = null;
            int resourceId = getResourceId(name, resourceClass);
            if (resourceId == 0) {
                return null; // no such resource
            }
            // The Uri addresses the resource by numeric id, a form the ContentResolver can open.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + resourceId);
            if (uri == null) {
                return null;
            }
            ContentResolver resolver = context.getContentResolver();
            res = resolver.openInputStream(uri);
            try {
                cache.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(cache);
                try {
                    try {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = res.read(buf)) > 0) {
                            outputStream.write(buf, 0, len);
                        }
                    } catch (IOException e) {
                        cache.delete();
                    }
                } finally {
                    outputStream.close();
                    cacheFileName = cache.getAbsolutePath();
                }
            } finally {
                res.close();
            }
        } catch (IOException thr) {
            thr.printStackTrace();
            cache.delete();
        }
        return cacheFileName;
    }

    public static Bitmap loadBitmap(Context context, String uri) {
        Bitmap result = null;
        if (context == null || uri == null || uri.length() == 0)
            return null;
        if (uri.startsWith("asset:///")) {
            try {
                InputStream stream = context.getAssets().open(uri.substring(9));
                if (stream != null) {
                    result = BitmapFactory.decodeStream(stream);
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (uri.startsWith("file://")) {
            try {
                InputStream stream = context.openFileInput(uri.substring(7));
                result = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (uri.length() > 0) {
            try {
                if (!uri.endsWith(".png") && !uri.endsWith(".jpg")) {
                    uri = uri + ".png";
                }
                InputStream stream = context.getAssets().open(uri);
                if (stream != null) {
                    result = BitmapFactory.decodeStream(stream);
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Creates missing parent folders and the file, then writes PNG if the path ends in png and
     * JPEG otherwise, both at quality 100, which PNG ignores. Returns a file Uri, or null on an
     * I/O error.
     */
    public static Uri saveBitmap(Bitmap bitmap, String path) {
        try
        {
            File fileImage = new File(path);
            if(!fileImage.exists()){
                fileImage.getParentFile().mkdirs();
                fileImage.createNewFile();

            }
            FileOutputStream out = new FileOutputStream(fileImage);
            if (path.endsWith("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();

            return Uri.fromFile(fileImage);
        }
        catch(FileNotFoundException e)             {
            e.printStackTrace();
        }
        catch(IOException e)             {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * rPath is resolved under filesDir. Without force the File is returned untouched; with force a
     * missing directory is made, or createNewFile is called, which leaves an existing file alone,
     * and null is returned only if that call throws.
     */
    public static File createFileOrDir(String rPath,  boolean isDir, boolean force) {
        File file = new File(filesDir + File.separator +rPath);
        if (force) {
            if (isDir) {
                if (!file.exists()) {
                    file.mkdirs();
                }
            } else {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        return file;
    }
}
