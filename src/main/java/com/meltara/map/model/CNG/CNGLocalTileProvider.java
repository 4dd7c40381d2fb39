package com.meltara.map.model.CNG;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.model.UrlTileProvider;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.MD5;
import com.meltara.map.XLXMapRegister;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 *  高德地图获取一张本地瓦片覆盖物
 */
public class CNGLocalTileProvider extends UrlTileProvider {
    /**
     *  地图类型
     */
    private int mapType = 1;
    /**
     *  缓存队列(防止多次拉取)
     */
    private ArrayList<String> cacheList = new ArrayList<>();

    /**
     * ZJFileManager is initialised here with the application context, before any tile lookup reads
     * ZJFileManager.filesDir.
     */
    public CNGLocalTileProvider(Context context, final int tileSizeWidth, final int tileSizeHeight, final int mapType) {
        super(tileSizeWidth, tileSizeHeight);
        this.mapType = mapType;
        ZJFileManager.init(context.getApplicationContext(), null, null, null);
    }

    /**
     *  判断缓存
     */
    private String readCacheTile(final String urlPath) {
        // 判断缓存
        String basePath = ZJFileManager.filesDir + "/MapChache/CNGMap";
        // The cache file name is the MD5 of the full tile URL, so each base string and x/y/z
        // combination gets its own file.
        String path = MD5.encode(urlPath);
        String newPath = basePath + File.separator + path;
        if (ZJFileManager.fileExists(newPath)) {
            return "file://" + newPath;
        }
        else {
            // Each miss starts a new thread and does not wait for it, so the downloaded copy only
            // serves later requests for the same tile.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Skips the download when this provider has already saved this path.
                        if (cacheList.contains(newPath)) {
                            return;
                        }
                        URL url = new URL(urlPath);
                        Bitmap bitmap = readImageBitmap(url.openStream());
                        // A null bitmap (empty stream or undecodable data) saves nothing and
                        // records nothing, so the tile is fetched again on a later miss.
                        if (bitmap != null) {
                            ZJFileManager.saveBitmap(bitmap, newPath);
                            cacheList.add(newPath);
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        return urlPath;
    }

    /**
     *  获取瓦片的URL
     */
    @Override
    public URL getTileUrl(int x, int y, int z) {
        // 加载瓦片地图
        String baseURL = XLXMapRegister.getInstance().apiKey;
        // A mapType of 2 selects mapKey; any other value keeps apiKey.
        if (mapType == 2) {
            baseURL = XLXMapRegister.getInstance().mapKey;
        }
        // With no base string registered, null is returned as the tile URL.
        if (baseURL == null) {
            return null;
        }
        // 设定瓦片地址
        String tileURL =
                baseURL + "&x=" + x + "&y=" + y + "&z=" + z;
        // 判断缓存
        tileURL = readCacheTile(tileURL);

        URL url = null;
        try {
            url = new URL(tileURL);
            return url;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Reads the whole stream into memory and decodes it, returning null for empty input or a
     * failed read.
     */
    public Bitmap readImageBitmap(InputStream inputStream) {
        // 下载图片
        byte[] buffer = new byte[4096]; // 缓冲区大小为4KB
        int bytesRead;
        byte[] imageData = null;
        // The loop body runs only once, because every path through it returns.
        while (true) {
            try {
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    // Each chunk grows the array by bytesRead and copies the earlier bytes in,
                    // e.g. reads of 4096 then 1000 bytes give arrays of 4096 then 5096 bytes.
                    byte[] newImageData = new byte[(imageData == null ? 0 : imageData.length) + bytesRead];
                    if (imageData != null) {
                        System.arraycopy(imageData, 0, newImageData, 0, imageData.length);
                        System.arraycopy(buffer, 0, newImageData, imageData.length, bytesRead);
                    }
                    else {
                        System.arraycopy(buffer, 0, newImageData, 0, bytesRead);
                    }
                    imageData = newImageData;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // 读取出错时放弃该瓦片
                return null;
            }
            if (imageData == null) {
                return null;
            }
            // decodeByteArray returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }
    }
}
