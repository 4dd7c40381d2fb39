/*
 * Shows a full-screen splash or interstitial ad from ad info cached per placement, with a skip
 * button counting down the ad's seconds. saveAdInfo stores server JSON in user storage and queues
 * media downloads. showForType maps a screen type to a placeId, builds the layout, and through
 * showAd, loadAd and parseAdInfo picks one cached ad and renders it as video or image. The
 * shouldDismiss, isAdShowing and isAdLoaded flags decide whether the end of an ad or a hide() call
 * closes the dialog. Closing reports how and after how long the ad ended to the RN engine.
 * showForType must run before show(), which starts video from the chosen ad.
 */
package com.brirodor.SplashScreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.rallalia.ZJBaseUtils.System.ZJScreen;
import com.rallalia.ZJBaseUtils.UserStorage.ZJUserStorage;
import com.rallalia.ZJBaseUtils.ZJMedia.ZJVideoSamplePlayView;
import com.facebook.react.bridge.UiThreadUtil;
import com.brivofen.libdownload.DownloadUtil;
import com.google.gson.Gson;
import com.torbetra.app.R;
import com.brirodor.Engine.RN.XLXRNEngineManager;
import com.brirodor.Engine.XLXEngineBridge;
import com.brirodor.SplashScreen.SplashAdInfo.SplashAdDetailsInfo;
import com.brirodor.utils.FileDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashDialog extends Dialog implements View.OnClickListener  {
    public SplashDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Non-null only while an ad's countdown exists; dismiss uses it to report a close at most
     * once.
     */
    private SplashCountDownTimer countDownTimer = null;

    /**
     * When true, the end of the ad (skip, click, video end or countdown finish) closes the dialog;
     * when false it only clears isAdShowing and the dialog stays until hide().
     */
    private boolean shouldDismiss = false;
    private boolean isAdShowing = false;
    private boolean isAdLoaded = false;
    private boolean adClicked = false;
    /**
     * Whole seconds left at the last tick, used for the displayed duration and to tell automatic
     * from manual closes.
     */
    private long remainingSeconds = 0;

    private String skipText = "";
    private SplashAdInfo adInfo = null;
    private boolean skipClicked = false;

    /**
     * The enum ADDisplayType.
     * 刷选type
     */
    public enum ADDisplayType {
        carousel(0),
        random(1),
        first(2);
        private final int value;
        ADDisplayType(final int newValue) {
            value = newValue;
        }
        public int getValue() {
            return value;
        }
    }
    /**
     * The enum Type.
     * 类型type
     */
    public enum Type {
        start(0),  // 启动闪屏
        front(1),  // 前台闪屏
        spotTrack(2), // 轨迹插屏
        spotMifi(3)  // Mifi插屏
        ;
        private final int value;
        Type(final int newValue) {
            value = newValue;
        }
        public int getValue() {
            return value;
        }
    }

    /**
     * Called whenever an ad ends; with shouldDismiss false, the dialog stays open with isAdLoaded
     * still true, so a later hide() closes it at once.
     */
    private void dismissIfReady() {
        if (shouldDismiss) {
            dismiss();
            return;
        }
        isAdShowing = false;
    }

    private ZJVideoSamplePlayView videoView = null;
    @Override
    public void dismiss() {
        // Reporting runs before the flags below are reset, because reportAdDismiss reads
        // shouldDismiss, adClicked, skipClicked and remainingSeconds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            reportAdClosed();
        }
        isAdLoaded = false;
        isAdShowing = false;
        shouldDismiss = false;
        adClicked = false;
        remainingSeconds = 0;
        skipClicked = false;
        if (videoView != null) {
            videoView.stop();
            videoView = null;
        }

        super.dismiss();
    }

    @Override
    public void hide() {
        shouldDismiss = true;
        if (isAdShowing) {//正常流程不应该有这种情况
            // 有广告在展示
        } else if (isAdLoaded) { // 广告已经加载回来
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        } else {
            // 广告未回来，延时一段时间dismiss
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 300);
        }
    }

    /**
     * Succeeds only when cached JSON for this placeId exists and parseAdInfo picked an ad; it also
     * sets adInfo, which is null when nothing was picked.
     */
    private boolean loadAd() {
        String jsonStr = ZJUserStorage.getInstance().getStringOrDefault("kSplashAdInfo_" + placeId, null);
        if (jsonStr == null) {
            return false;
        }
        this.adInfo = parseAdInfo(jsonStr, true);
        if (adInfo == null) {
            return false;
        }
        return adInfo.adIndex >= 0;
    }

    /**
     * Any missing part clears cache: no JSON clears every place, and a missing place clears by the
     * top-level "placeId". An empty place id passes an empty value on, which also clears every
     * place. displayType defaults to random when absent.
     */
    public static void saveAdInfo(JSONObject adInfo) {
        if (adInfo == null || adInfo.length() == 0) {
            clearAdCache(null);//空的广告缓存
            return;
        }
        JSONObject placeDic = adInfo.optJSONObject("place");
        if (placeDic == null || placeDic.length() == 0) {
            clearAdCache(adInfo.optString("placeId"));
            return;
        }
        String placeId = placeDic.optString("id");
        if (placeId == null || placeId.length() == 0) {
            clearAdCache(placeId);
            return;
        }
        JSONArray adList = adInfo.optJSONArray("list");
        if (adList == null || adList.length() == 0) {
            clearAdCache(placeId);
            return;
        }

        int displayType = placeDic.optInt("displayType", ADDisplayType.random.getValue());
        ZJUserStorage.getInstance().putInt("kSplashAdInfo_" + placeId + "_displayType", displayType);

        String jsonStr = adInfo.toString();
        ZJUserStorage.getInstance().putString("kSplashAdInfo_" + placeId, jsonStr);

        //解析缓存并下载广告
        parseAdInfo(jsonStr, false);
    }

    /**
     * With no placeId, removes every key matching "kSplashAdInfo" and the whole cache directory.
     * Otherwise it deletes the cached files of that place's ads and its JSON key. The place's
     * displayType and carousel index keys stay in storage.
     */
    private static void clearAdCache(String placeId) {
        if (placeId == null || placeId.length() == 0) {
            ZJUserStorage.getInstance().removeKeysMatching("kSplashAdInfo", 1);
            ZJFileManager.deleteRecursively(FileDir.getAdCacheDir());
            return;
        }
        String jsonStr = ZJUserStorage.getInstance().getStringOrDefault("kSplashAdInfo_" + placeId, null);
        if (jsonStr == null) {
            return;
        }
        Gson gson = new Gson();
        SplashAdInfo adInfo = gson.fromJson(jsonStr, SplashAdInfo.class);
        if (adInfo == null) {
            return;
        }
        for (int i = 0; i < adInfo.list.size(); i++) {
            SplashAdDetailsInfo details = adInfo.list.get(i);
            if (details == null) {
                continue;
            }
            if (!details.isExistFile()) {
                continue;
            }
            ZJFileManager.deleteRecursively(details.filePath());
        }
        //清除广告缓存
        ZJUserStorage.getInstance().remove("kSplashAdInfo_" + placeId);
    }

    /**
     * Gson errors are caught and yield null. Ads that pass isValidExcludeFile with a cached file
     * become candidates, stored by their index in list. Ads without a file have any partial
     * download deleted and are queued again; on completion the file moves to filePath. A
     * downloading ad is therefore only a candidate on a later call.
     */
    private static SplashAdInfo parseAdInfo(String jsonStr, boolean checkDisplay) {
        if (jsonStr == null || jsonStr.length() == 0) {
            return null;
        }

        Gson gson = new Gson();
        SplashAdInfo adInfo = null;
        try {
            adInfo = gson.fromJson(jsonStr, SplashAdInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (adInfo == null) {
            return null;
        }

        //更新有效广告
        List<Integer> validList = new ArrayList<>();
        for (int i = 0; i < adInfo.list.size(); i++) {
            SplashAdDetailsInfo details = adInfo.list.get(i);
            if (details == null) {
                continue;
            }
            if (!details.isValidExcludeFile()) {
                continue;
            }
            if (details.isExistFile()) {
                validList.add(i);
            } else {
                String downPath = details.fileDownloadPath();
                ZJFileManager.deleteRecursively(downPath);
                DownloadUtil.getInstance().enqueueDownload(details.fileUrl, downPath, new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onComplete(int id, File file) {
                        ZJFileManager.moveFile(file.getPath(), details.filePath());
                    }

                    @Override
                    public void onProgress(int id, int progress) {

                    }

                    @Override
                    public void onError(int id, Exception e) {

                    }
                });
            }
        }
        // The call from saveAdInfo stops here, so it never picks an ad or moves the carousel
        // position.
        if (!checkDisplay) {//只缓存并下载时不选取要显示的广告
            return null;
        }

        adInfo.adIndex = -1;
        if (validList.size() > 0) {
            int type = ZJUserStorage.getInstance().getIntOrDefault("kSplashAdInfo_" + adInfo.place.id + "_displayType", ADDisplayType.random.getValue());
            if (type == ADDisplayType.first.getValue()) {
                adInfo.adIndex = validList.get(0);
                return adInfo;
            } else if (type == ADDisplayType.carousel.getValue()) {
                // The stored position indexes the candidate list, not list. Example: with 3
                // candidates and stored 3, it wraps to 0, shows candidate 0 and stores 1.
                int index = ZJUserStorage.getInstance().getIntOrDefault("kSplashAdInfo_" + adInfo.place.id + "_displayType_index", 0);
                if (index >= validList.size()) {
                    index = 0;
                }
                adInfo.adIndex = validList.get(index);
                ZJUserStorage.getInstance().putInt("kSplashAdInfo_" + adInfo.place.id + "_displayType_index", index + 1);
                return adInfo;
            } else {
                Random random = new Random();
                int min = 0;
                int max = validList.size() - 1;
                // nextInt(size) gives 0 to size-1; with 4 candidates each is equally likely, and
                // display always stays below list.size() because candidates come from list.
                int display = random.nextInt(max - min + 1) + min;
                if (display < adInfo.list.size()) {
                    adInfo.adIndex = validList.get(display);
                    return adInfo;
                }
            }
        }

        return null;
    }

    /**
     * Shows nothing when XLXAdsManager reports a splash class. Both flags are set before rendering
     * and cleared again if rendering fails. The video path is not set here; show() sets it once
     * the dialog is visible.
     */
    private boolean showAd() {
        if (XLXAdsManager.getInstance().hasSplashClass()) {
            return false;
        }
        if (!loadAd()) {
            return false;
        }

        isAdShowing = true;
        isAdLoaded = true;


        SplashAdDetailsInfo details = adInfo.currentAd();
        if (adInfo == null || adInfo.adIndex < 0 || adInfo.adIndex >= adInfo.list.size()) {
            return false;
        }

        boolean showSuccess = false;
        // Any play state of failed, stopped or end ends the ad early through dismissIfReady.
        if (details.isVideo()) {
            videoView = findViewById(R.id.adVideo);

            // 用于全屏沉浸式
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            videoView.setVideoGravity(ZJVideoSamplePlayView.DisplayRatio.ScaleAspectFill);
            videoView.setVisibility(View.VISIBLE);
            videoView.setListener(new ZJVideoSamplePlayView.PlayViewListener() {
                @Override
                public void onProgressUpdate(int pos, int total) {

                }

                @Override
                public void onStateChanged(ZJVideoSamplePlayView.PlayState state) {
                    if (state == ZJVideoSamplePlayView.PlayState.failed
                            || state == ZJVideoSamplePlayView.PlayState.stopped
                            || state == ZJVideoSamplePlayView.PlayState.end) {
                        dismissIfReady();
                    }
                }
            });
            videoView.setTag("playView");
            videoView.setOnClickListener(this);

            showSuccess = true;
        } else {
            ImageView adImg = findViewById(R.id.adImg);
            // 用于全屏沉浸式
            adImg.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            adImg.setTag("imageView");
            adImg.setOnClickListener(this);

            File file;
            FileInputStream fis;
            Bitmap bitmap = null;
            // A missing or unreadable file throws IOException and leaves showSuccess false, so no
            // countdown starts.
            try {
                file = new File(details.filePath());
                fis = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
                showSuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                adImg.setImageBitmap(bitmap);
                adImg.setVisibility(View.VISIBLE);
            }
        }

        if (!showSuccess) {
            isAdShowing = false;
            isAdLoaded = false;
            return false;
        }

        String language = Locale.getDefault().getLanguage();
        // Chinese-language locales get a Chinese label; all others get "Skip".
        if (language != null && language.toUpperCase().contains("ZH")) {
            skipText = "跳过";
        } else {
            skipText = "Skip";
        }
        Button skipButton = findViewById(R.id.skip_title);
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setTag("skipBtn");
        skipButton.setOnClickListener(this);
        skipButton.setText(String.valueOf(details.timeSec) + "s " + skipText);

        remainingSeconds = details.timeSec;
        // Counts down timeSec seconds in 1-second steps; the label uses integer division, so 4990
        // ms left shows "4s". onFinish forces shouldDismiss so even the start screen closes when
        // time runs out.
        countDownTimer = new SplashCountDownTimer( details.timeSec * 1000,1000, new SplashCountDownTimer.Callback() {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                remainingSeconds = seconds;
                skipButton.setText(String.valueOf(seconds) + "s " + skipText);
            }

            @Override
            public void onFinish() {
                // 广告不再展示
                shouldDismiss = true;
                dismissIfReady();
            }
        });
        countDownTimer.start();
        return true;
    }

    /**
     * Runs once per instance: dismiss never clears placeId, so later calls return false.
     * shouldDismiss is false only for the start type, whose dialog stays open after its ad ends
     * until hide().
     */
    public boolean showForType(int type) {
        if (placeId.length() != 0) {
            return false;
        }
        shouldDismiss = (type > 0);
        if (type == Type.start.getValue()) {
            placeId = "splashScreen";
        } else if (type == Type.spotTrack.getValue()) {
            placeId = "spotScreenTrack";
        } else if (type == Type.spotMifi.getValue()) {
            placeId = "spotScreenMifi";
        } else  {
            placeId = "frontScreen";
        }

        //设置全屏
        ZJScreen.setFullScreen(getWindow());
        //添加布局视图
        {
            setContentView(R.layout.splash_screen);
        }
        //设置不可取消
        setCancelable(false);
        //显示广告
        if (!showAd()) {
            // 无广告
            // 启动闪屏将结果返回
            return type == Type.start.getValue();
        }
        // Checked after the ad is already set up; a failing interval stops the ad's timer, so no
        // close is reported for an ad that never showed.
        if (!adInfo.isValidInterval(type)) {//检查使用间隔 （10分钟内只显示一次插屏、开屏，如果还被后台配置了时间限制，则取最大值）
            countDownTimer.cancel();
            countDownTimer = null;
            return false;
        }
        {//更新广告显示次数
            // The count drops only after the interval check passes, so a suppressed ad keeps its
            // remaining shows.
            SplashAdDetailsInfo details = adInfo.currentAd();
            details.isValidCount(true);//取出并更新显示次数
        }
        return true;
    }

    private void reportAdClosed() {
        // Automatic once the countdown has reached 0; any other close is manual.
        reportAdDismiss(remainingSeconds == 0);
    }

    /**
     * Reports only when shouldDismiss is set, and a manual close only when the ad has a url. It
     * adds fields to the ad's raw stored JSON object, not to the Gson object, then sends it as a
     * success event.
     */
    private void reportAdDismiss(boolean isAutoDismiss) {
        // 不处理无广告类型关闭
        if (placeId == null || placeId.length() == 0) {
            return;
        }
        if (adInfo == null || adInfo.adIndex >= adInfo.list.size()) {
            return;
        }
        SplashAdDetailsInfo details = adInfo.list.get(adInfo.adIndex);
        if (!shouldDismiss || (!isAutoDismiss && (details == null || details.url == null))) {
            // 必须是shouldDismiss才上报  如果是手动关闭的话，有url才上报  如果是自动关闭则直接上报
            return;
        }
        XLXEngineBridge engineBridge = new XLXEngineBridge();
        engineBridge.requestName = "XLXUser.splashAd";
        engineBridge.successCallback = "splashAdHandler.onSuccess";
        engineBridge.failCallback = "splashAdHandler.onFail";

        String jsonStr = ZJUserStorage.getInstance().getStringOrDefault("kSplashAdInfo_" + placeId, null);
        if (jsonStr == null) {
            return;
        }
        if (this.adInfo == null || this.adInfo.adIndex < 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json.length() == 0) {
                return;
            }
            JSONArray array = json.getJSONArray("list");
            if (array == null || array.length() == 0) {
                return;
            }
            JSONObject dic = array.optJSONObject(this.adInfo.adIndex);
            if (dic == null) {
                return;
            }

            // Click wins over skip, and skip over automatic: 1 clicked, 2 skipped, 0 automatic, 3
            // any other close. displayedDuration is timeSec minus seconds left, so skipping a
            // 5-second ad at 3 left gives 2.
            dic.put("dismissType", adClicked?1:(skipClicked?2:(isAutoDismiss?0:3)));//点击广告/点击跳过/自然关闭/其他关闭
            dic.put("displayedDuration", this.adInfo.list.get(this.adInfo.adIndex).timeSec - remainingSeconds);//显示多久关闭
            XLXRNEngineManager.shared().sendEventMsg(engineBridge, dic.toString(), XLXEngineBridge.XLXECallbackType.Success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty until showForType sets it; it forms the "kSplashAdInfo_" storage key suffix for this
     * dialog's place.
     */
    public String placeId = "";

    @Override
    public void onClick(View v) {
        // Routes by the tags showAd assigned; views without a tag are ignored.
        if (v.getTag() == null) {
            //无点击事件tag
            return;
        }
        String tag = v.getTag().toString();
        if (tag == null) {
            return;
        }
        if (tag.equals("skipBtn")) {
            skipClicked = true;
            dismissIfReady();
        } else if (tag.equals("imageView") || tag.equals("playView")) {
            adClicked = true;
            dismissIfReady();
        }
    }

    @Override
    public void show() {
        super.show();
        if (videoView != null) {
            // videoView is only set for a video ad in showAd, so currentAd() is non-null here;
            // without a prior showForType nothing plays.
            videoView.setVideoPath(adInfo.currentAd().filePath());
        }
    }
}
