package com.meltara.map.protocol;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Keys for setupParamInfo; the suffix names the value type expected under the key (Int, Bool,
 * Double, Dic).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface XLXMapViewParamType {
    int PageType_Int = 0;
    int MapType_Int = 1;         //地图类型 XLXMapViewType
    int TrafficEnabled_Bool = 2; // 是否打开实时路况
    int ShowScaleControl_Bool = 3;  //是否打开比例尺
    int ShowZoomControl_Bool = 4;   //是否显示缩放按想
    int HeatMapEnabled_Bool = 5;    // 是否显示热力图
    int ZoomEnabled_Bool = 6 ; //是否允许缩放地图
    int ScrollEnabled_Bool = 7 ; //是否允许拖动地图
    int Zoom_Double = 8 ;  // 缩放级别
    int ShowMapPoi_Bool = 9 ; //显示地图标注,

    int Center_Dic = 10; // 中心位置, 带动画
    int ShowUserLocation_Bool = 11; //显示用户位置
    int LocationData_Dic = 12 ; // 用户位置数据
    int MyLocationConfig_Dic = 13 ;  //用户位置样式的配置
    int CanClickMarker_Bool = 14 ;  //地图自定义点是否响应点击
    int IsShowRegionMarker_Bool = 15 ; // 地图安全区域点是否显示
}
