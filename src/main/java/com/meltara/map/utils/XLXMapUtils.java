/*
 * Helpers for the map views: they load marker images from assets, files, local drawable folders,
 * app resources or an HTTP asset server, and turn image paths into Baidu and AMap bitmap
 * descriptors. They also convert sp and pt to pixels, move coordinates between React Native maps
 * and the Baidu, AMap and Google LatLng classes, parse color strings, and measure a ground
 * distance in screen pixels on a Google map. Coordinate objects are built by reflection in
 * createLatLng, so getLatLng and toObjectList work with any class that has a (double, double) or
 * no-argument constructor. The only shared state is bitmapCache, which loadCachedBitmap fills from
 * background threads.
 */
package com.meltara.map.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.TypedValue;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.maps.android.SphericalUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XLXMapUtils {
    /**
     * Keyed by the full image URL, so each density variant is cached separately; this class only
     * adds entries.
     */
    static Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Blocking HTTP fetch, called only from the background thread in loadCachedBitmap; any
     * exception, or data BitmapFactory cannot decode, gives null.
     */
    private static Bitmap downloadBitmap(String url){
        try {
            URL t = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) t.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream rsp = conn.getInputStream();
            Bitmap bip = BitmapFactory.decodeStream(rsp);
            rsp.close();
            return  bip;
        }catch (Exception e){
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Returns a cached image or null and never waits for the network; on a miss it starts a
     * background download whose result only later calls see. A retry above 0 asks for the
     * requested density, 0 for the swapped density with no further fallback, and -1 is a
     * cache-only lookup of the swapped density.
     */
    private static Bitmap loadCachedBitmap(String name,int scale,final int retry){
        // 先读缓存，如果缓存里面没有就下载
        int pixel = (retry<=0)?((scale == 3)?2:(scale == 2)?3:scale):scale;
        final String url = "http://localhost:8081/assets/"+name.replace(".","@"+String.valueOf(pixel)+"x.");
        Bitmap result = bitmapCache.containsKey(url)?bitmapCache.get(url):null;
        if(result != null){
            return result;
        }
        if(retry >= 0){
            Bitmap fresult = loadCachedBitmap(name,scale,-1);
            if(fresult!=null){
                return fresult;
            }
        }
        if(retry >= 0){
            final int finalScale = scale;
            // The download runs asynchronously, so this call still returns null, and the cache is
            // filled for later calls.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm = downloadBitmap(url);
                    // After a failed download with retry above 0, the retry 0 call repeats these
                    // steps for the swapped density, and a failure there ends the chain.
                    if(bm!=null){
                        bitmapCache.put(url, bm);
                    }else if(retry > 0) {
                        // 下载失败尝试一下正常像素的地图
                        loadCachedBitmap(name,finalScale,0);
                    }
                }
            }).start();
        }
        return result;
    }

    public static Bitmap loadBitmapFromUri(Context aContext, String aUri) {
        if (aContext == null || aUri == null || aUri.length() == 0) {
            return null;
        }
        Bitmap result = null;
        if (aUri.startsWith("asset:///")) {
            try {
                InputStream in = aContext.getAssets().open(aUri.substring(9));
                if (in != null) {
                    result = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (aUri.startsWith("file://")) {
            try {
                // openFileInput accepts only a bare name in the app's private files directory; a
                // path ("file:///sdcard/a.png") is opened as it stands.
                String path = aUri.substring(7);
                result = BitmapFactory.decodeStream(path.contains("/") ? new FileInputStream(path) : aContext.openFileInput(path));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (aUri.length() > 0) {
            try {
                if (aUri.contains("/")) {
                    // Rounds the scaled density to the nearest integer, e.g. 2.75 gives 3 and 2.0
                    // gives 2; loadLocalDrawable picks its folder from this value.
                    int xhdpi = (int) (aContext.getResources().getDisplayMetrics().scaledDensity+0.5);
                    //按屏幕密度查找本地xhdpi/xxhdpi下的图片
                    result = loadLocalDrawable(aContext,aUri,xhdpi,0);
                    //查找本地的xhpi/xxhpi下的图片images
                    if(result == null){
                        // Passing the density as retry makes densities of 3 or more fall back to
                        // the xhdpi folder, while 2 or less searches the same xhdpi folder a
                        // second time.
                        result = loadLocalDrawable(aContext,aUri,xhdpi,xhdpi);
                    }
                    if(result == null) {
                        // Resource names cannot contain "/" or an extension, so "img/a.png"
                        // becomes "img_a"; aUri itself stays for the asset lookup below.
                        String resName = aUri.replace("/","_");
                        resName = resName.replace(".png","");
                        // Any exception in this block, such as a failed resource lookup, is
                        // swallowed and control moves on to the assets lookup.
                        int resourceID = ZJFileManager.getResourceId(resName, ZJFileManager.getDrawableResourceClass());
                        result = BitmapFactory.decodeResource(aContext.getApplicationContext().getResources(), resourceID);
                    }
                    if(result!=null){
                        return result;
                    }
                }
            } catch (Exception e) {
            }
            try {
                // A name with no "/" comes straight here; without a ".png" or ".jpg" ending it
                // gets ".png", so "pin" opens the asset "pin.png".
                if (!aUri.endsWith(".png") && !aUri.endsWith(".jpg")) {
                    aUri += ".png";
                }
                InputStream in = aContext.getAssets().open(aUri);
                if (in != null) {
                    result = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Looks for the image in a drawable folder resolved through ZJFileManager: xxhdpi when pixel
     * is above 2 and retry is below 3, xhdpi otherwise. Returns null when the file is absent or
     * cannot be decoded.
     */
    private static Bitmap loadLocalDrawable(Context aContext,String aUri,int pixel,int retry){
        String type = (retry<3)?((pixel <=2 )?"SmartApp/app/drawable-xhdpi/":"SmartApp/app/drawable-xxhdpi/"):"SmartApp/app/drawable-xhdpi/";
        //查找本地的xhpi/xxhpi下的图片images
        File file = ZJFileManager.createFileOrDir(type+aUri, false, false);
        if (file.exists()) {
            String imagePath = file.getAbsolutePath();
            try{
                return BitmapFactory.decodeFile(imagePath);
            }catch (Exception e){

            }
        }
        return  null;
    }
    /**
     * Handles the same prefixes as loadBitmapFromUri, but any other non-empty string is read as a
     * file path, with ".png" appended unless it already ends in ".png"; an empty string gives
     * null.
     */
    public static com.baidu.mapapi.map.BitmapDescriptor  toBaiduBitmapDescriptor(String uri) {
        if (uri.startsWith("asset:///")) {
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromAsset(uri.substring(9));
        } else if (uri.startsWith("file://")) {
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromFile(uri.substring(7));
        }else if (uri.length()>0){
            //如果没有后缀,判断下，如果没有后缀加上后缀
            return com.baidu.mapapi.map.BitmapDescriptorFactory.fromFile(uri.endsWith(".png")?uri: uri+".png");
        }
        return null;
    }

    /**
     * Same rules as toBaiduBitmapDescriptor, producing AMap descriptors.
     */
    public static BitmapDescriptor  toAmapBitmapDescriptor(String uri) {
        if (uri.startsWith("asset:///")) {
            return BitmapDescriptorFactory.fromAsset(uri.substring(9));
        } else if (uri.startsWith("file://")) {
            return BitmapDescriptorFactory.fromFile(uri.substring(7));
        }else if(uri.length()>0){
            return BitmapDescriptorFactory.fromFile(uri.endsWith(".png")?uri: uri+".png");
        }
        return null;
    }


    /**
     * Scales by the display's scaled density, which includes the user's font size setting; e.g.
     * 10sp at scaledDensity 2 gives 20px.
     */
    public static float spToPx(Context context,float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    /**
     * A point is 1/72 inch, so the result is pt × xdpi / 72; e.g. 9pt at 320 xdpi gives 40px.
     */
    public static float ptToPx(Context context,float ptVaue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, ptVaue, context.getResources().getDisplayMetrics());
    }

    /**
     * The "latitude" and "longitude" keys match those read back by getLatLng and toObjectList.
     */
    public static WritableMap baiduLatLngToMap(com.baidu.mapapi.model.LatLng location){
        WritableMap  map = Arguments.createMap();
        map.putDouble("latitude",location.latitude);
        map.putDouble("longitude",location.longitude);
        return map;
    }

    public static WritableMap latLngToMap(LatLng location){
        WritableMap  map = Arguments.createMap();
        map.putDouble("latitude",location.latitude);
        map.putDouble("longitude",location.longitude);
        return map;
    }

    public static WritableMap googleLatLngToMap(com.google.android.gms.maps.model.LatLng location){
        WritableMap  map = Arguments.createMap();
        map.putDouble("latitude",location.latitude);
        map.putDouble("longitude",location.longitude);
        return map;
    }

    /**
     * Returns an ARGB int: a leading "#" or "0x" is removed, six digits get an opaque FF alpha,
     * and intValue keeps the low 32 bits, so a high alpha gives a negative int. E.g. "#336699"
     * becomes "FF336699", which is -13408615. null gives 0, and text that is not hex throws
     * NumberFormatException.
     */
    public static int parseColor(String color) {
        if(color == null) {
            return 0;
        }

        if(color.startsWith("#"))
            color = color.substring(1);
        if(color.startsWith("0x"))
            color = color.substring(2);

        if(color.length() == 6) {
            color = "FF" + color;
        }

        BigInteger bigInteger = new BigInteger(color, 16);
        return bigInteger.intValue();
    }

    /**
     * Always returns an object: a missing key, a null value or a read error leaves the unread
     * coordinate at 0, so the result can sit at (0,0).
     */
    public static <T> T getLatLng(Class<T> clazz,ReadableMap argsMap) {
        double lat = 0;
        double lng = 0;
        try {
            if (argsMap != null && argsMap.hasKey("latitude") && argsMap.hasKey("longitude")) {
                lat = !argsMap.isNull("latitude") ?argsMap.getDouble("latitude"):0;
                lng = !argsMap.isNull("longitude") ?argsMap.getDouble("longitude"):0;
            }
        } catch (Exception E) {
        }
        return createLatLng(clazz,lat, lng);
    }


    /**
     * Same parsing as getLatLng, but an exact (0,0) result, including the missing-key case, is
     * returned as null.
     */
    private static <T> T getLatLngOrNull(Class<T> clazz,ReadableMap argsMap) {
        double lat = 0;
        double lng = 0;
        try {
            if (argsMap != null && argsMap.hasKey("latitude") && argsMap.hasKey("longitude")) {
                lat = !argsMap.isNull("latitude") ?argsMap.getDouble("latitude"):0;
                lng = !argsMap.isNull("longitude") ?argsMap.getDouble("longitude"):0;
            }
        } catch (Exception E) {
        }
        if(lat ==0 && lng == 0) return null;
        return createLatLng(clazz, lat, lng);
    }

    /***
     * 将坐标数组转换为坐标对象列表，跳过无效的坐标
     */
    public static <T> ArrayList<T> toObjectList(Class<T> clazz,ReadableArray argsArray) {
        ArrayList<T> list = new ArrayList<>();
        int size = argsArray.size();
        for (int i = 0; i < size; i++) {
            T latLng = getLatLngOrNull(clazz, argsArray.getMap(i));
            if (latLng != null) {
                list.add(latLng);
            }
        }
        return list;
    }

    /**
     * Only exactly (0,0) and the corner (-90,-180) count as invalid; any other pair passes, even
     * one outside the valid range.
     */
    public static boolean isInvalidLatLng(double lat,double lng) {
        if(lat == 0 && lng == 0) return true;
        if(lat == -90 && lng == -180) return true;
        return false;
    }


    /***
     * 反射获取Latlng对象
     * @param clazz
     * @param lat
     * @param lng
     * @param <T>
     * @return
     */
    public static <T> T createLatLng(Class<T> clazz,double lat, double lng) {
        // Tries the (double, double) constructor first, e.g. createLatLng(LatLng.class, 22.5,
        // 114.0); if it is missing or fails, the no-argument constructor is tried, and null is
        // returned when both fail.
        try {
            Constructor cs1 = clazz.getDeclaredConstructor(double.class, double.class);
            return  (T)cs1.newInstance(lat,lng);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        try{
            return  (T)clazz.newInstance();
        }catch (IllegalAccessException ex){
        }catch (InstantiationException ex){

        }
        return null;
    }

    /**
     * 计算坐标点与其正北方向偏移指定距离的点在屏幕上的纵向距离
     *
     * @param map
     * @param latLng
     * @param scale 米
     * @return
     */
    public static int getScreenDistance(GoogleMap map,com.google.android.gms.maps.model.LatLng latLng,float scale){
        // A null position gives 0 without touching the projection.
        if(latLng == null) return 0;
        Projection pro = map.getProjection();
        Point point = pro.toScreenLocation(latLng);
        // Heading 360 makes this the point from which travelling scale metres north reaches
        // latLng, so latLng2 lies scale metres south of it.
        com.google.android.gms.maps.model.LatLng latLng2 = SphericalUtil.computeOffsetOrigin(latLng,scale,360);
        Point point2 =  pro.toScreenLocation(latLng2);
        // Only the absolute vertical difference counts; e.g. if 100 m spans 50 px at the current
        // zoom, a scale of 100 returns 50.
        int dy = Math.abs(point2.y-point.y);
        return dy;
    }
}
