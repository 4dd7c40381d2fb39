/*
 * Builds the paths of the ad cache directory and its video, pic and temp subdirectories, each
 * under ZJFileManager.filesDir.
 */
package com.brirodor.utils;

import com.rallalia.ZJBaseUtils.File.ZJFileManager;

import java.io.File;

public class FileDir {
    public static String getVideoDir() {
        return ZJFileManager.filesDir + File.separator + "ADCache/video";
    }

    public static String getAdCacheDir() {
        // The other three paths are subdirectories of this one.
        return ZJFileManager.filesDir + File.separator + "ADCache";
    }

    public static String getPicDir() {
        return ZJFileManager.filesDir + File.separator + "ADCache/pic";
    }

    public static String getTempDir() {
        return ZJFileManager.filesDir + File.separator + "ADCache/temp";
    }
}
