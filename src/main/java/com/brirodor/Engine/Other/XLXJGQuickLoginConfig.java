/*
 * Builds the JVerification one-click login screen and installs it globally with
 * setCustomUIWithConfig. Sizes are in dp, taken as screen pixels divided by density. The login
 * button background is drawn at runtime as a rounded bitmap in the theme color and saved to the
 * cache, because the builder takes image paths. The logo and checkbox images are copied from app
 * resources into the cache for the same reason. The caller decides whether the privacy checkbox
 * starts ticked.
 */
package com.brirodor.Engine.Other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;

import com.rallalia.ZJBaseUtils.Bitmap.ZJBitmap;
import com.rallalia.ZJBaseUtils.File.ZJFileManager;
import com.torbetra.app.R;
import com.brirodor.Engine.Tool.DisplayUtils;
import com.brirodor.MainApplication;

import java.io.File;

public class XLXJGQuickLoginConfig {

    public static void applyUiConfig(Context context, boolean autoPrivacyCheckState) {

        // The button is the screen width in dp minus 100: a 1080-pixel screen at density 3 gives
        // 360 - 100 = 260.
        int logBtnWidth = (int) (DisplayUtils.getScreenWidth(context)/DisplayUtils.getDensity(context) - 100);
        int logBtnHeight = 50;

        // 生成一键登录条
        Bitmap bitmap = ZJBitmap.createRoundedBitmap(ZJBitmap.createColorBitmap(logBtnWidth, logBtnHeight, Color.parseColor(MainApplication.getInstance().themeColor)), 25);
        // A corner radius of 25 is half the 50 height, which gives the bitmap fully rounded ends;
        // the same file name is used on every call.
        Uri uri = ZJFileManager.saveBitmap(bitmap, ZJFileManager.getFileCacheDir() + File.separator + "jgquickloginbtnbg.png");

        // If saving returns a null Uri, this stays null and null is handed to the builder as the
        // button image path.
        String logBtnImgPath = null;
        if (uri != null) {
            logBtnImgPath = uri.getPath();
        }

        // The button height and width reuse the bitmap's dp values so the image fills the button.
        // The button's Y offset is the screen height in dp minus 280: 2340 px at density 3 gives
        // 780 - 280 = 500.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setNavColor(Color.WHITE)
                .setNavText("一键登录")
                .setNavTextSize(18)
                .setNavTextBold(true)
                .setNavTextColor(Color.BLACK)
                .setNavReturnImgPath("icon_nav_back")
                .setLogoWidth(80)
                .setLogoHeight(80)
                .setNumberSize(18)
                .setNumberColor(0xFF333333)
                .setNumberTextBold(true)
                .setLogoImgPath(
                        ZJFileManager.copyResourceToCache(context, "ic_launcher", "png", R.mipmap.class)
                )
                .setSloganTextColor(0xFF999999)
                .setNumFieldOffsetY(200)
                .setSloganOffsetY(250)
                .setLogoOffsetY(80)
                .setLogBtnImgPath(logBtnImgPath)
                .setLogBtnText("登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnHeight(logBtnHeight)
                .setLogBtnWidth(logBtnWidth)
                .setLogBtnOffsetY((int) (DisplayUtils.getScreenHeight(context)/DisplayUtils.getDensity(context) - 280))
                .setUncheckedImgPath(ZJFileManager.copyResourceToCache(context, "images_ui_check_normal", "png", R.drawable.class))
                .setCheckedImgPath(ZJFileManager.copyResourceToCache(context, "images_ui_check_press", "png", R.drawable.class))
                .setPrivacyState(autoPrivacyCheckState) //设置默认勾选
                .setPrivacyCheckboxSize(16)
                .setPrivacyOffsetY(20)
                .setPrivacyOffsetX(15)
                .enableHintToast(true, Toast.makeText(context, "请阅读下方条款并确认勾选", Toast.LENGTH_SHORT))
                .build();

        // The config is stored in the SDK only by this call; building it alone changes nothing.
        JVerificationInterface.setCustomUIWithConfig(uiConfig);
    }

}
