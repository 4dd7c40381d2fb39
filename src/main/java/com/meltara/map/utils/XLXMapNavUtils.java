/*
 * Starts turn-by-turn navigation to a point in one of four map apps, or opens the app store page
 * for that app when it is missing, and reports which of those apps are installed as a React Native
 * array. Each navigate method checks installation through isPackageInstalled, passes the point
 * through XLXGpsUtils where the target URI needs another datum, builds the app's URI scheme and
 * starts it as a new task. A navigate method returns true only when the navigation intent was
 * started; the store fallback and a malformed URI both give false.
 */
package com.meltara.map.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class XLXMapNavUtils {

    /**
     * 检查是否安装了指定包名的应用
     * @param mContext
     * @param stringToFind 包名
     * @return 是否已安装
     */
    public static boolean isPackageInstalled(Context mContext, String stringToFind) {
        // 获取packagemanager
        PackageManager packageManager = mContext.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        // 从packageInfos中取出包名放入到packageNames中
        if (packageInfos != null) {
            // Every package name is copied into a list so that a single contains check decides the
            // result; a null package list leaves the list empty and gives false.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;

                packageNames.add(packName);
            }
        }
        return packageNames.contains(stringToFind);
    }

    public static boolean navigateWithBaidu(Context mContext, LatLng pt){
        if (isPackageInstalled(mContext, "com.baidu.BaiduMap")) {
            // coords[0] goes into the URI as latitude and coords[1] as longitude, and coord_type
            // tells the app to read them as bd09ll.
            double [] coords = XLXGpsUtils.wgs84ToBd09(pt.latitude, pt.longitude);
            try {

                String urlString = "baidumap://map/navi?location="+coords[0]+","+coords[1]+"&coord_type=bd09ll&type=BLK&src=com.meltara.gps";
                Intent intent = Intent.parseUri(urlString, Intent.URI_ALLOW_UNSAFE);
                // Starting an activity from a context that is not an Activity requires NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent); //启动调用
                return true;

            } catch (URISyntaxException e) {
                // A URI that fails to parse falls through to the false return below without
                // starting anything.
                e.printStackTrace();
            }
        } else {//未安装,跳转至市场下载该程序
            //跳转到应用商店页面进行下载
            Uri uri = Uri.parse("market://details?id=com.baidu.BaiduMap");
            // The store page opens for the missing app, and the method still returns false, the
            // same value as a parse failure.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return false;
    }

    public static boolean navigateWithGaode(Context mContext,LatLng pt){
        if ( isPackageInstalled(mContext, "com.autonavi.minimap")){
            // The URI below fills lat from coords[0] and lon from coords[1], as produced by
            // wgs84ToGcj02.
            double [] coords = XLXGpsUtils.wgs84ToGcj02(pt.latitude, pt.longitude);
            try {
                // sourceApplication is left empty and poiname is a fixed label; dev=0 is passed as
                // it stands.
                Intent intent = Intent.parseUri("androidamap://navi?sourceApplication="+""+
                                "&poiname="+"我的目的地"+
                                "&lat="+coords[0]+
                                "&lon="+coords[1]+
                                "&dev="+0,
                        Intent.URI_ALLOW_UNSAFE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else{//未安装,跳转至市场下载该程序

            //跳转到应用商店页面进行下载
            Uri uri = Uri.parse("market://details?id=com.autonavi.minimap");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

        return false;
    }

    public static boolean navigateWithTencent(Context mContext,LatLng pt){
        if(  isPackageInstalled(mContext, "com.tencent.map")){
            // Same conversion as the Gaode path; only tocoord is filled, as "lat,lng", while the
            // from, fromcoord, to and referer fields stay empty.
            double [] coords = XLXGpsUtils.wgs84ToGcj02(pt.latitude, pt.longitude);
            try {
                Intent intent = Intent.parseUri("qqmap://map/routeplan?type=drive"+
                                "&from="+""+
                                "&fromcoord="+""+
                                "&to="+""+
                                "&tocoord="+coords[0]+","+coords[1]+
                                "&policy=1"+
                                "&referer="+"",
                        Intent.URI_ALLOW_UNSAFE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else{//未安装,跳转至市场下载该程序

            //跳转到应用商店页面进行下载
            Uri uri = Uri.parse("market://details?id=com.tencent.map");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return false;
    }

    public static boolean navigateWithGoogle(Context mContext,LatLng pt){
        // Unlike the other three apps, the point goes into the URI as it stands, with no
        // coordinate conversion.
        if ( isPackageInstalled(mContext, "com.google.android.apps.maps")){
            // 声明地图应用程序包名
            String packageName = "com.google.android.apps.maps";
            try {
                Intent intent = Intent.parseUri("google.navigation:q=" + pt.latitude + "," + pt.longitude,Intent.URI_ALLOW_UNSAFE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // setPackage restricts the intent to the Google Maps package, so no other app can
                // answer the google.navigation URI.
                intent.setPackage(packageName);
                mContext.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }else{
            //未安装,跳转至市场下载该程序
            Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return false;
    }

    /**
     * Returns false for a null context; otherwise true only when GoogleApiAvailability reports
     * SUCCESS, so any other status, such as missing or outdated services, gives false.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        if(context==null){
            return false;
        }
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    /**
     * Pushes one label per installed app in a fixed order: Baidu, Gaode, Tencent, then Google.
     * Each check rescans the installed packages, and with none installed the array is empty.
     */
    public static WritableArray getInstalledMapApps(Context mContext,boolean canUseGoolgeMap)
    {
        WritableArray params = Arguments.createArray();
        if (isPackageInstalled(mContext, "com.baidu.BaiduMap")) {

            params.pushString("BaiduMap"); //百度地图
        }
        if (isPackageInstalled(mContext,"com.autonavi.minimap")) {
            params.pushString("GaodeMap"); //高德地图
        }
        if (isPackageInstalled(mContext,"com.tencent.map")) {
            params.pushString("TXMap"); //腾讯地图
        }
        // Google Maps is reported only when the caller allows it; this method does not call
        // isGooglePlayServicesAvailable itself.
        if(canUseGoolgeMap){
            //如果可以使用谷歌地图的话，需要判断是否可用(不可以是模拟器或者不能使用谷歌的时候可用)
            if (isPackageInstalled(mContext,"com.google.android.apps.maps")) {
                params.pushString("GoogleMap"); //谷歌地图
            }
        }
        return params;
    }
}
