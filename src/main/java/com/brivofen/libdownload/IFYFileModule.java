/*
 * Gives React Native JavaScript file-system helpers: the app's files directory path, existence
 * checks, directory creation, deletion of files and whole directory trees, and zip extraction.
 * Each helper returns its boolean or path through a callback. unzip runs unzipFile on a new thread
 * and invokes its callback on the UI thread. The files path is resolved once in initialize and
 * cached in filesDir, so getCacheFilesDirPath returns an empty string if called before initialize.
 */
package com.brivofen.libdownload;

import android.content.Context;
import android.os.Environment;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IFYFileModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext reactContext;
    private String filesDir = "";

    public IFYFileModule(ReactApplicationContext reactContext){
        this.reactContext = reactContext;
    }

    @NonNull
    @Override
    public String getName() {
        return IFYFileModule.class.getSimpleName();
    }

    @Override
    public void initialize() {
        super.initialize();
        // The application context: no Activity exists yet when React Native creates the module.
        filesDir = getFilesPath(reactContext);
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted or not
     * removable, then internal files, then cache. An exception in the external step falls through
     * to internal storage; an exception there yields a fixed internal path.
     */
    public static String getFilesPath(Context context){
        try {
            boolean isExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                    !Environment.isExternalStorageRemovable();
            if (isExternalStorageAvailable) {
                File f = context.getExternalFilesDir(null);
                if(f != null) {
                    return f.getPath();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        String fileDir = "";
        try {
            File f = context.getFilesDir();
            if (f != null) {
                fileDir = f.getPath();
            } else if (context.getCacheDir() != null) {
                fileDir = context.getCacheDir().getPath();
            }
        }catch (Exception e){
            e.printStackTrace();
            fileDir = "/data/data/com.torbetra.zhianxing/files/";
        }
        return fileDir;
    }

    @ReactMethod
    public void getCacheFilesDirPath(Callback callback){
        callback.invoke(filesDir);
    }

    @ReactMethod
    public void fileExists(String path, Callback callback){
        File f = new File(path);
        callback.invoke(f.exists());
    }
    @ReactMethod
    public void mkDirs(String path, Callback callback){
        File f = new File(path);
        callback.invoke(f.mkdirs());
    }

    @ReactMethod
    public void deleteFile(String path,Callback callback){
        File file = new File(path);
        callback.invoke(file.delete());
    }

    /**
     * Deletes depth-first, so each directory is already empty when its own delete runs. It returns
     * true for anything that is not a plain file, including a missing path, whatever the nested
     * deletes return.
     */
    public static  boolean deleteDir(File file){
        if(file.isFile()){
            return file.delete();
        }else if(file.isDirectory()){
            File[] listFiles = file.listFiles();
            for(File f : listFiles){
                deleteDir(f);
            }
            file.delete();
        }

        return true;
    }

    @ReactMethod
    public void deleteDir(String path,Callback callback){
        File file = new File(path);
        callback.invoke(deleteDir(file));
    }


    /*解压文件*/
    public static boolean unzipFile(String zipFilePath, String targetDir) {
        // Creates the target directory first, because the canonical prefix below is taken from it.
        File dir = new File(targetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry zipEntry;
            String szName;
            int BUFFER = 1024 * 1024;
            byte[] buffer = new byte[BUFFER];
            // The trailing separator stops a sibling such as /out2 from passing as inside /out.
            String targetPrefix = dir.getCanonicalPath() + File.separator;

            zipEntry = inZip.getNextEntry();
            while (zipEntry != null) {
                // Under target /out, an entry named ../x.txt resolves to /x.txt, fails the prefix
                // check and is skipped.
                szName = zipEntry.getName();
                // skip entries that would land outside the target directory
                if (!new File(targetDir + File.separator + szName).getCanonicalPath().startsWith(targetPrefix)) {
                    zipEntry = inZip.getNextEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    File folder = new File(targetDir + File.separator + szName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                } else {
                    File file = new File(targetDir + File.separator + szName);
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        // Only a new file is created here; an existing file is overwritten by the
                        // stream below.
                        file.createNewFile();
                    }
                    // get the output stream of the file
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    // ZipInputStream.read stops at the end of the current entry, so this loop
                    // copies exactly one entry.
                    while ((len = inZip.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                }
                zipEntry = inZip.getNextEntry();
            }
            // Any IOException, such as a missing or corrupt archive, makes the whole call return
            // false; entries already written stay on disk.
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @ReactMethod
    public void unzip(String zipPath, String destDir, Callback callback) {
        // Each call starts a new thread, and the callback fires once with the result of unzipFile.
        UnzipFileThread unzipFileThread = new UnzipFileThread();
        unzipFileThread.zipPath = zipPath;
        unzipFileThread.destDir = destDir;
        unzipFileThread.callback = callback;
        unzipFileThread.start();
    }

    class UnzipFileThread extends Thread {
        String zipPath;
        String destDir;
        Callback callback;

        @Override
        public void run() {
            super.run();
            final boolean success = unzipFile(zipPath, destDir);
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.invoke(success);
                }
            });

        }
    }
}
