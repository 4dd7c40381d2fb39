// Stand-in for the Baidu Location SDK's LocationClientOption: what LocationClient reads (the
// coordinate type, GNSS use, the auto-notify interval and distance); the other settings are kept only.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    String coorType = "gcj02";
    LocationMode mode = LocationMode.Hight_Accuracy;
    boolean openGnss = false;
    int minTime = 1000;
    int minDistance = 0;
    boolean ignoreKillProcess;
    boolean ignoreCacheException;
    boolean needDeviceDirect;
    boolean needLocationDescribe;
    boolean needLocationPoiList;
    boolean needAltitude;
    boolean needAddress;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        ignoreKillProcess = ignore;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        ignoreCacheException = ignore;
    }

    public void setOpenAutoNotifyMode() {
        setOpenAutoNotifyMode(1000, 0, 1);
    }

    /** Fixes no closer than minTimeInterval ms and minDistance m to the last one. */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int sensitivity) {
        // The sensitivity argument is ignored in this stub, unlike the SDK, which takes it into
        // account.
        this.minTime = minTimeInterval;
        this.minDistance = minDistance;
    }

    public void setOpenGnss(boolean open) {
        openGnss = open;
    }

    public void setNeedDeviceDirect(boolean need) {
        needDeviceDirect = need;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        needLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needLocationPoiList = need;
    }

    public void setIsNeedAltitude(boolean need) {
        needAltitude = need;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }
}
