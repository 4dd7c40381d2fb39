/*
 * Shared update state that VersionCheckTask reads and writes through the package-private fields,
 * along with the download and install steps. After startDownload, a background thread saves apkUrl
 * into saveDir and reports progress. It then checks that the archive's package name and signatures
 * match the installed app, and asks the listener whether to install. Installation uses su on
 * devices that look rooted, and the system installer through an ACTION_VIEW intent otherwise.
 * context, saveDir and listener have to be set before a download runs.
 */
package com.rallalia.ZJBaseUtils.UpdateMgr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class ZJUpdateManager {
    Context context = null;
    ZJUpdateManagerLisenter listener = null;
    String apkUrl = null;
    /**
     * Target directory; if it is missing, mkdir creates only its last level.
     */
    String saveDir = null;
    private String apkFileName = "lastUpdateRelease.apk";
    private String apkFilePath = null;
    /**
     * The most recent download thread; startDownload interrupts it before starting a new one.
     */
    private Thread downloadThread = null;
    private static ZJUpdateManager instance;

    public static synchronized ZJUpdateManager getInstance() {
        if (instance == null) {
            instance = new ZJUpdateManager();
        }
        return instance;
    }

    private ZJUpdateManager() {
    }

    /**
     * Paths whose existence isDeviceRooted counts as a sign of root.
     */
    private static final String[] rootPaths = { "/su", "/su/bin/su", "/sbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/system/xbin/su",
            "/system/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/system/bin/cufsdosck", "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr", "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd", "/system/xbin/cufaevdd",
            "/system/bin/conbb", "/system/xbin/conbb"  };

    /**
     * True if any listed path exists or Build.TAGS contains "test-keys"; the loop stops at the
     * first match.
     */
    public static boolean isDeviceRooted() {
        boolean isRooted = false;
        for (String filePath : rootPaths) {
            File file = new File(filePath);
            if (file.exists()) {
                isRooted = true;
                break;
            }
        }
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            isRooted = true; // 这个检测比较粗略
        }
        return isRooted;
    }

    String versionUrl = "https://updates.example/fw/version.txt";

    /**
     * The interrupted thread leaves its read loop at the next check and returns with no callbacks;
     * the new thread starts at once.
     */
    final void startDownload() {
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
        downloadThread = new Thread(downloadTask);
        downloadThread.start();
    }

    /**
     * Every download thread runs this one instance, and they all write the shared apkFilePath
     * field.
     */
    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // HttpURLConnection returns -1 when the server sends no length, and that -1 is
                // passed on to onProgress as the total.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File f = new File(saveDir);
                if (!f.exists()) {
                    f.mkdir();
                }

                // Puts exactly one separator between directory and file name: "dir/" gives
                // "dir/lastUpdateRelease.apk", and "dir" gives the same path.
                apkFilePath = saveDir;
                if (saveDir.endsWith("/")) {
                    apkFilePath += apkFileName;
                } else {
                    apkFilePath += File.separator + apkFileName;
                }

                File apkFile = new File(apkFilePath);
                // Removes the file from any earlier download, so bytes are written into a fresh
                // file.
                apkFile.delete();
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte[] buf = new byte[1024];

                while (!Thread.currentThread().isInterrupted()) {
                    int numRead = is.read(buf);
                    if (numRead <= 0) {
                        break;
                    }
                    count += numRead;
                    fos.write(buf, 0, numRead);
                    if (listener != null) {
                        listener.onProgress(length, count);
                    }
                }

                fos.close();
                is.close();
                conn.disconnect();

                // A cancelled download returns here with no callbacks, leaving the partial file on
                // disk.
                if (Thread.interrupted()) {
                    return;
                }
                if (listener != null) {
                    // With a length of -1, any count passes, so completion is reported whenever
                    // the length is unknown.
                    if (count >= length) {
                        listener.onDownloadComplete();
                    }
                }
                // Runs whether or not onDownloadComplete fired; a file that fails the check is
                // deleted and reported through onError.
                if (!matchesInstalledSignature(apkFilePath)) {
                    apkFile.delete();
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                }
                if (listener.shouldInstall(apkFilePath)) {
                    installApk(apkFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onError();
                }
            }
        }
    };

    /**
     * Returns false when the archive cannot be parsed, its package name differs, it carries no
     * signatures, or the signature arrays differ in content or order.
     */
    private boolean matchesInstalledSignature(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 安装apk
    public boolean installApk(String path) {
        // A missing file reports (false, false) and returns without trying either install path.
        File file = new File(path);
        if (!file.exists()) {
            if (listener != null) {
                listener.onInstallResult(false, false);
            }
            return false;
        }
        boolean ret = false;
        // Rooted devices skip the installer screen; the listener gets rooted = true and the exit
        // result from su.
        if (isDeviceRooted()) {
            ret = installSilently(path);
            if (listener != null) {
                listener.onInstallResult(true, ret);
            }
            return ret;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //判断版本大于等于7.0
        ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 赋予临时权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 通过FileProvider创建一个content类型的Uri(android 7.0需要这样的方法跨应用访问)
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        // ret is still true here, so on this path the listener's result means the installer was
        // started, not that installation finished.
        context.startActivity(intent);
        if (listener != null) {
            listener.onInstallResult(false, ret);
        }

        return ret;
    }

    /**
     * 静默安装方法
     */
    public boolean installSilently(String filePath) {
        // Writes the commands to the su shell's input, and closing that input ends the shell.
        // waitFor blocks until the shell exits, and only exit status 0 gives true.
        boolean ret = false;
        Process process = null;
        try {
            // 请求root
            process = Runtime.getRuntime().exec("su");
            PrintWriter os = new PrintWriter(process.getOutputStream());
            os.println("chmod 777 "+filePath);
            os.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
            os.println("pm install -r "+filePath); //最核心
            os.flush();
            os.close();
            int value = process.waitFor();
            if (value == 0) { // 安装成功
                ret = true;
            } else if (value == 1) { // 安装失败
                ret = false;
            } else { // 未知情况
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Runs on success and on every exception, so the su process is always destroyed
                // once waitFor returns or an error occurs.
                process.destroy();
                process = null;
            }
        }
        return ret;
    }
}
