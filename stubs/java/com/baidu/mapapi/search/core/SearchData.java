// Part of the Baidu search stand-in (no class of the SDK): the places that PoiSearch and GeoCoder
// answer from. The JSON file named by the system property "com.baidu.mapapi.search.data" holds
// {"places":[{"name","address","tag","latitude","longitude"}]} with BD09 coordinates. Answers are
// posted to the main looper, as the SDK calls its listeners after the request returns.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class SearchData {
    public static final String PROPERTY = "com.baidu.mapapi.search.data";

    private SearchData() {
    }

    /** Runs the answer on the main looper, after the request returned. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Every place of the data file, or null when the file is not set or unreadable. */
    public static List<PoiInfo> places() {
        String path = System.getProperty(PROPERTY);
        if (path == null) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("places");
            List<PoiInfo> places = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                PoiInfo info = new PoiInfo();
                info.name = item.optString("name", "");
                info.address = item.optString("address", "");
                info.tag = item.optString("tag", "");
                info.location = new LatLng(item.getDouble("latitude"), item.getDouble("longitude"));
                places.add(info);
            }
            return places;
        } catch (Exception e) {
            return null;
        }
    }
}
