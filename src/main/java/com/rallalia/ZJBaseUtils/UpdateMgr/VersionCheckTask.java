/*
 * Fetches the version document from the manager's versionUrl with a GET request, parses it as JSON
 * and compares verCode with the installed versionCode. It stores the path field in manager.apkUrl
 * before calling the listener, and starts the download only when the listener returns true and the
 * remote code is higher. A network, JSON or package lookup failure reports (false, false, 0, "")
 * instead.
 */
package com.rallalia.ZJBaseUtils.UpdateMgr;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckTask implements Runnable {
    ZJUpdateManager manager;

    @Override
    public void run() {
        StringBuilder content = new StringBuilder("");
        try {
            URL url = new URL(manager.versionUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            InputStreamReader is = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(is);
            // An interrupt stops reading at the next line; the body read so far is then thrown
            // away by the check below.
            while (!Thread.currentThread().isInterrupted()) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                content.append(line).append("\n");
            }
            reader.close();
            is.close();
            conn.disconnect();
            // Thread.interrupted also clears the flag; an interrupted check returns without
            // calling the listener.
            if (Thread.interrupted()) {
                return;
            }
            JSONObject obj = new JSONObject(content.toString());
            int code = obj.optInt("verCode", 0);
            String msg = obj.optString("verMsg", "");
            manager.apkUrl = obj.optString("path", "");
            PackageInfo pi = manager.context.getPackageManager().getPackageInfo(manager.context.getPackageName(), 0);

            // The listener is told whether the remote code is higher; with verCode 12 and an
            // installed code of 10, needUpdate is true, and the download starts only if the
            // listener also returns true.
            if (manager.listener != null && manager.listener.onVersionChecked(true, code > pi.versionCode, code, msg)) {
                if (code > pi.versionCode) {
                    manager.startDownload();
                }
            }
            return;
        } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (manager.listener != null) {
                manager.listener.onVersionChecked(false, false, 0, "");
            }
        }
    }
}
