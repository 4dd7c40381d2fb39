/*
 * Passes a reverse-geocode result from the Baidu search SDK to a React Native callback. On success
 * it invokes (true, address, semantic description); on a null result or any error code it invokes
 * (false). Forward geocode results are ignored.
 */
package com.meltara.map.protocol.baidu;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.facebook.react.bridge.Callback;

public class BDGeoResultListener implements OnGetGeoCoderResultListener {
    private Callback callback=null;//回调告诉JS结果
    public BDGeoResultListener(Callback aCallback){
        callback=aCallback;
    }
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        if(callback==null){
            return;
        }
        if(reverseGeoCodeResult!=null&& reverseGeoCodeResult.error==SearchResult.ERRORNO.NO_ERROR){
            //查询成功
            String addr =reverseGeoCodeResult.getAddress();
            String addrDescription = reverseGeoCodeResult.getSematicDescription();
            //回调告诉界面
            callback.invoke(true,addr,addrDescription);
            // A React Native callback may be invoked only once, so the reference is dropped after
            // use, and a later result reaching this listener stops at the null check above.
            callback = null;
        }else{
            callback.invoke(false);
            callback = null;
        }
    }
}
