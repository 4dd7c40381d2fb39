/*
 * Holds one ad placement's settings and its candidate ads, as parsed from server JSON, and answers
 * the checks the splash dialog makes before showing an ad. It checks whether the screen type may
 * show again yet, and whether an ad is enabled, inside its active window, under its display limit
 * and already cached. Display counts persist in user storage per place and ad id. The last display
 * time per screen type lives only in a static in-memory map.
 */
package com.brirodor.SplashScreen;

import com.rallalia.ZJBaseUtils.Date.ZJDate;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.MD5;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.brirodor.utils.FileDir;
import com.brirodor.utils.XLXNoObscure;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@XLXNoObscure
public class SplashAdInfo {
    public int code;
    public String message;
    public SplashAdPlaceInfo place;
    public List<SplashAdDetailsInfo> list;

    /**
     * Index into list of the ad chosen for display, or -1 when none is chosen; it is transient, so
     * it is not part of the JSON.
     */
    @XLXNoObscure
    public transient int adIndex = -1;

    public SplashAdDetailsInfo currentAd() {
        if (list != null && adIndex >= 0 && adIndex < list.size()) {
            return list.get(adIndex);
        }
        return null;
    }

    /**
     * Last display time in epoch seconds, keyed by screen type value; it is static, so every
     * instance shares it and it starts empty in each process.
     */
    private static HashMap<Integer, Long> gScreenTimeDic = new HashMap<>();
    /**
     * Records now only when both gaps pass, so a refused call leaves the timestamp alone. The
     * effective gap is the larger of displayPeriod and 600 seconds: with displayPeriod 900 and 700
     * seconds elapsed the first test fails; with 300 and 400 seconds the 600-second test fails. A
     * type never shown keeps 0 and passes.
     */
    public boolean isValidInterval(int type) {
        // Front screens share the start screen's timestamp, so showing either one blocks the
        // other.
        if (type == SplashDialog.Type.front.getValue()) {
            type = SplashDialog.Type.start.getValue();
        }
        int interval = place != null? place.displayPeriod : 0;//秒
        long lastDisplayTime = 0;
        if (gScreenTimeDic.containsKey(type)) {
            lastDisplayTime = gScreenTimeDic.get(type);
        }
        long now = System.currentTimeMillis() / 1000;
        if (interval > 0 && now - lastDisplayTime < interval) {
            return false;
        }
        if (now - lastDisplayTime < 600) {
            return false;
        }
        gScreenTimeDic.put(type, now);
        return true;
    }

    @XLXNoObscure
    public class SplashAdPlaceInfo {
        public String id;
        public String name;
        public int type;
        public int enableClose;
        public String status;
        public int displayPeriod;
        public boolean enable() {
            return status != null && status.equals("0");
        }
    }

    @XLXNoObscure
    public class SplashAdDetailsInfo {
        public long id;
        public String placeId;
        public String name;
        public int type;// 1:图片 3:视频 ,
        public int openType;
        public int status;// 状态标识 0:可用

        public String title;// 标题
        public int timeSec;
        public int displayTimes;// 显示次数 0:不限制
        public String fileUrl;// 文件地址
        public String url;// 跳转链接
        public String activeTime;// 生效时间 (格式“2019-07-17 10:39:52”);
        public String expireTime;// 结束时间 (格式“2019-07-17 10:39:52”);

        public String tags;// 广告标签
        /**
         * Milliseconds since the epoch from the "yyyy-MM-dd HH:mm:ss" text; null or blank text
         * yields 0, which isValidExcludeFile treats as unset.
         */
        public long beginTime() {
            if (activeTime != null && activeTime.length() != 0) {
                return ZJDate.parseDate(activeTime, "yyyy-MM-dd HH:mm:ss").getTime();
            }
            return 0;
        }
        public long endTime() {
            if (expireTime != null && expireTime.length() != 0) {
                return ZJDate.parseDate(expireTime, "yyyy-MM-dd HH:mm:ss").getTime();
            }
            return 0;
        }
        public boolean enable() {
            return status == 0;
        }
        public boolean isPic() {
            return type == 1;
        }
        public boolean isVideo() {
            return type == 3;
        }

        /**
         * The remaining count is stored under "AD_<placeId>_<id>", and -255 marks a key never
         * written, so counting starts from displayTimes. With displayTimes 3, three updating calls
         * store 2, 1 and 0, and later calls return false.
         */
        public boolean isValidCount(boolean isUpdate) {
            if (displayTimes == 0) {
                return true;
            }
            String key = "AD_" + placeId + "_" + String.valueOf(id);

            ZJUserStorage storage = ZJUserStorage.getInstance();
            int count = storage.getIntOrDefault(key, -255);
            if (count == -255) {
                count = displayTimes;
            }
            if (count <= 0) {
                return false;
            }
            if (isUpdate) {
                storage.putInt(key, count - 1);
            }
            return true;
        }

        public boolean isValidExcludeFile() {// 广告有效（不含资源是否有效）
            if (!enable()) {
                return false;
            }
            Date today = new Date();
            long beginTime = beginTime();
            long endTime = endTime();
            // Both bounds must be set, so an ad with a blank activeTime or expireTime is rejected;
            // the window includes both ends.
            if (beginTime != 0 && today.getTime() >= beginTime
                    && endTime != 0 && today.getTime() <= endTime) {
                if (timeSec <= 0) {
                    return false;
                }
                if (fileUrl == null || fileUrl.length() <= 0) {
                    return false;
                }
                if (!isValidCount(false)) {//先取出不更新
                    return false;
                }
                return true;
            }
            return false;
        }
        public String dirPath() {
            if (isPic()) {
                return FileDir.getPicDir();
            } else if (isVideo()) {
                return FileDir.getVideoDir();
            }
            return FileDir.getTempDir();
        }
        /**
         * Temporary download target; the name is the MD5 of fileUrl, plus ".mp4" for video, so one
         * URL always maps to one file name.
         */
        public String fileDownloadPath() {
            if (fileUrl == null || fileUrl.length() == 0) {
                return null;
            }
            String name = isVideo()? MD5.encode(fileUrl) + ".mp4" : MD5.encode(fileUrl);
            return FileDir.getTempDir() + File.separator + name;
        }
        /**
         * Uses the same name as fileDownloadPath under the ad cache directory, so a finished
         * download can be moved here; dirPath() only decides whether null is returned.
         */
        public String filePath() {
            if (fileUrl == null || fileUrl.length() == 0) {
                return null;
            }
            String name = isVideo()? MD5.encode(fileUrl) + ".mp4" : MD5.encode(fileUrl);
            if (dirPath() == null) {
                return null;
            }

            return FileDir.getAdCacheDir() + File.separator + name;
        }
        public boolean isExistFile() {
            String path = filePath();
            if (path != null && ZJFileManager.fileExists(path)) {
                return true;
            }
            return false;
        }
        public boolean isValid() {// 广告资源均有效
            return isValidExcludeFile() && isExistFile();
        }
    }
}
