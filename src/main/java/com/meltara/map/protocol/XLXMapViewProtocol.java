package com.meltara.map.protocol;

import android.graphics.Point;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.meltara.map.XLXTrackPathPlayCtl;
import com.meltara.map.module.XLXMapViewParamModel;

/**
 * One implementation per map provider; JS commands arrive through dispatchCommand and are routed
 * to the methods below.
 */
public interface XLXMapViewProtocol<T>{
    /***
     * 初始化地图
     */
    void setupParamInfo(XLXMapViewParamModel param);

    /**
     * Takes one of the XLXMapCoordType strings.
     */
    void setCoordType(String aXLXCoordType);

    void setCenter(ReadableMap aCenter);

    void updateOverlay(String type, ReadableMap updateParams);
    /***
     * 点聚合，延时添加
     * @param aYLYMakerList
     */
    void addMarkers(ReadableArray aYLYMakerList);

    /***
     * 添加线，延时
     * @param aLines
     */
    void addPolylines(ReadableArray aLines);

    /***
     * 添加圆，延时
     * @param aCircles
     */
    void addCircles(ReadableArray aCircles);

    /***
     * 设置地图参数
     * @param aType 地图参数的枚举
     * @param aMapParamDic 参数内容
     */
    void setViewParam(int aType, ReadableMap aMapParamDic);
    /***
     * 获取地图的基础信息
     * @param aInfoMap
     */
    void getMapInfo(WritableMap aInfoMap);

    /***
     * 重响
     */
    void resetMap();

    /**
     * Converts a coordinate to a pixel position in the current map view.
     */
    Point latLngToScreenPoint(double lat,double lng );

    void clearOverlays();

    void destroyMap();

    /**
     * Reports whether a fence description map can be drawn.
     */
    boolean isFenceValid(ReadableMap aFenceNSDic);
    /***
     * 刷新窗口
     */
    void refreshMap();

    /**
     * 子类需要实现抛举地去对应的JSAPI命令调用，在子类实现了上面的外部调用对应的接口
     * @param aCommandId
     * @param aArgs
     */
    void dispatchCommand(int aCommandId, ReadableMap aArgs);

    /**
     * Sends an event map back to the JS side.
     */
    void emitMapEvent(WritableMap event);

    XLXTrackPathPlayCtl getTrackPlayCtl();
 }
