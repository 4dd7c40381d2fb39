package com.rallalia.ZJBaseUtils.UpdateMgr;

/**
 * Callbacks arrive on the download or check thread, not the main thread.
 */
public interface ZJUpdateManagerLisenter {
    /**
     * A return of true allows the download to start when needUpdate is true.
     */
    abstract boolean onVersionChecked(boolean ret, boolean needUpdate, int ver, String message); // Callback of version check
    abstract void onProgress(long totalSize, long currSize); // Callback of download
    abstract void onDownloadComplete(); // Callback of downloaded
    abstract void onError(); // Callback of other error
    /**
     * A return of true starts installation of the downloaded file at path.
     */
    abstract boolean shouldInstall(String path); // Callback of installing
    abstract void onInstallResult(boolean rooted, boolean ret); // Callback of installed
}
