package com.meltara.map.protocol;

import android.graphics.Point;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meltara.map.XLXTrackPathPlayCtl;
import com.meltara.map.module.XLXMapViewParamModel;

/**
 * One implementation per map provider; JS commands arrive through XLXMapViewManager.receiveCommand
 * and are routed to the methods below.
 */
public interface XLXMapViewProtocol<T>{
    /***
     * 初始化地图
     */
    void setupParamInfo(XLXMapViewParamModel param);

    /**
     * Takes the tag id of a marker.
     */
    void setCurrentMarker(String aTagId);

    void addFence(ReadableMap aFence);

    void updateMarker(String aTagId, ReadableMap updateParams);
    /***
     * 删除线
     * @param aPolylineIds
     */
    void removePolylines(ReadableArray aPolylineIds);

    /***
     * 删除标记
     * @param aTagIds
     */
    void removeMarkers(ReadableArray aTagIds);

    /***
     * 删除圆
     * @param aCircleIds
     */
    void removeCircles(ReadableArray aCircleIds);

    /***
     * 添加或更新圆
     * @param aCircleId 圆的id
     * @param aCircleDic 参数内容
     */
    void updateCircle(int aCircleId, ReadableMap aCircleDic);
    /***
     * 获取地图的基础信息
     * @param aInfoMap
     */
    void getMapInfo(WritableMap aInfoMap);

    /***
     * 移除电子围栏
     */
    void removeFence();

    /**
     * Converts a coordinate to a pixel position in the current map view.
     */
    Point latLngToScreenPoint(double lat,double lng );

    void resumeMap();

    void pauseMap();

    /**
     * Updates the fence from its description map and fits the zoom to it.
     */
    boolean updateFence(ReadableMap aFenceNSDic);
    /***
     * 释放地图
     */
    void destroyMap();

    /**
     * 添加或更新线
     * @param aPolylineId
     * @param aArgs
     */
    void updatePolyline(int aPolylineId, ReadableMap aArgs);

    /**
     * Sends an event map back to the JS side.
     */
    void emitMapEvent(WritableMap event);

    XLXTrackPathPlayCtl getTrackPlayCtl();
 }
