/*
 * Adapts the Baidu location SDK's abstract listener to the nested XLXLocationListener interface,
 * so callers supply a plain callback. Each received location is forwarded to it unchanged, and
 * nothing happens when the callback is null.
 */
package com.meltara.map.protocol.baidu;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;

public class BDAbsLocationListener extends BDAbstractLocationListener {
    //回调监听
    private XLXLocationListener listener = null;
    public BDAbsLocationListener(XLXLocationListener aListener){
        listener=aListener;
    }

    public interface XLXLocationListener{
        void onReceiveLocation(BDLocation location); //接收位置事件
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        if(listener==null){
            return;
        }
        //回调
        listener.onReceiveLocation(location);
    }
}
