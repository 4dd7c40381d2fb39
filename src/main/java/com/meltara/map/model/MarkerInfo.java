/*
 * Describes one map marker (position, icon, title, scale, rotation, anchor and layer) and applies
 * it to Baidu, Google or AMap markers. The pre* fields remember the icon, title and rotations last
 * rendered, so isDiffImage and isDiffRotate can tell whether the marker needs redrawing.
 * iconBitmapDescriptor fills a caller-supplied view with the title and icon and renders it to a
 * bitmap through IconGenerator, updating the pre* fields as it goes. Instances can also be built
 * from a key/value map through the SerializableMap parent.
 */
package com.meltara.map.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.google.maps.android.ui.IconGenerator;
import com.meltara.map.R;
import com.meltara.map.utils.XLXMapUtils;

import java.util.Map;

/**
 *  标记样式
 */
public class MarkerInfo extends SerializableMap<MarkerInfo> {
    /**
     *  临时隐藏标记
     */
    public boolean isHidden = false;
    /**
     *  标注位置信息
     */
    public MapPosition position = new MapPosition();
    /**
     *  图标
     */
    public String icon = "";
    /**
     *  标注标签
     */
    public String title = null;
    /**
     *  比例大小
     */
    public double scale = 1.0f;
    /**
     *  隐藏名称
     */
    public boolean hiddenTitle = true;
    /**
     *  Y轴偏移量
     */
    public float yOffset = 0.0f;
    /**
     *  旋转角度
     */
    public float rotate = 0.0f;
    /**
     *  禁用旋转角度
     */
    public boolean isDisRotate = false;
    /**
     *  定位点(可调整Marker中心点)
     */
    public MapPoint anchor = new MapPoint(0.5, 0.5);
    /**
     *  当前标记
     */
    public boolean isCurrentMarker = false;
    /**
     *  图层，相同图层之间遵循盖压关系
     */
    public int zIndex = 0;

    /**
     *  地图旋转角度
     */
    public float mapRotation = 0.0f;
    /**
     *  预制图标
     */
    public String preIcon = null;
    /**
     *  预制标题
     */
    public String preTitle = null;
    /**
     *  预制旋转角度
     */
    public float preRotate = 0.0f;
    /**
     *  预制地图旋转角度
     */
    public float preMapRotation = 0.0f;

    public MarkerInfo() {

    }

    /**
     *  是否存在不同
     */
    public boolean isDiffImage() {
        // The title counts as changed when exactly one of title and preTitle is null, or when both
        // are set and unequal.
        if (title != null) {
            if (!title.equals(preTitle)) {
                return true;
            }
        }
        else if (preTitle != null){
            return true;
        }

        // The icon counts as changed unless icon and preIcon are both non-null and equal, so a
        // marker that was never rendered (preIcon null) always reports a change.
        if (!(this.preIcon != null && this.icon != null && this.icon.equals(preIcon))) {
            return true;
        }
        return false;
    }

    /**
     *  是否存在不同
     */
    public boolean isDiffRotate() {
        return (rotate != preRotate) ||
                (mapRotation != preMapRotation);
    }

    /**
     *  更新角度（百度地图）
     */
    public void updateAngle(Context mContext, View mView, Marker mMarker) {
        if (mMarker == null) {
            return;
        }
        // Without a title only the marker's own rotation is set; with a title the rotated image is
        // rendered again into a new icon.
        if (!isDisRotate) {
            if (!isDiffRotate()) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                // Worked example: rotate 90 and mapRotation 30 give 360 − 90 + 30 = 300.
                mMarker.setRotate(360.0f - rotate + mapRotation);
            }
            else {
                Bitmap mBitmap = iconBitmapDescriptor(mContext, mView);
                if (mBitmap != null) {
                    mMarker.setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(mBitmap));
                }
            }
        }
        else {
            // isDisRotate pins the marker at 0 whatever the pre* values say.
            mMarker.setRotate(0);
        }
    }

    /**
     *  更新角度（谷歌地图）
     */
    public void updateAngle(Context mContext, View mView, com.google.android.gms.maps.model.Marker mMarker) {
        if (mMarker == null) {
            return;
        }
        if (!isDisRotate) {
            if (!isDiffRotate()) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                // Google takes rotate − mapRotation, e.g. 90 and 30 give 60, the same value that
                // iconBitmapDescriptor puts on the ImageView.
                mMarker.setRotation(rotate - mapRotation);
            }
            else {
                Bitmap mBitmap = iconBitmapDescriptor(mContext, mView);
                if (mBitmap != null) {
                    mMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(mBitmap));
                }
            }
        }
        else {
            mMarker.setRotation(0);
        }
    }

    /**
     *  更新角度（高德地图）
     */
    public void updateAngle(Context mContext, View mView, com.amap.api.maps.model.Marker mMarker) {
        if (mMarker == null) {
            return;
        }
        if (!isDisRotate) {
            if (!isDiffRotate()) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                // AMap uses the same 360 − rotate + mapRotation formula as Baidu.
                mMarker.setRotateAngle(360.0f - rotate + mapRotation);
            }
            else {
                Bitmap mBitmap = iconBitmapDescriptor(mContext, mView);
                if (mBitmap != null) {
                    mMarker.setIcon(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(mBitmap));
                }
            }
        }
        else {
            mMarker.setRotateAngle(0);
        }
    }

    public Bitmap iconBitmapDescriptor(Context mContext,  View mView) {
        if (mContext == null || mView == null) {
            return null;
        }
        if (icon == null) {
            return null;
        }
        // Returns null when neither image nor rotation changed, so callers keep the current icon.
        if (!isDiffImage() && !isDiffRotate())  {
            return null;
        }

        // The pre values are recorded before rendering, so if the bitmap fails to load, the next
        // call sees no image change.
        preIcon = icon;
        preTitle = title;
        TextView mTextView = mView.findViewById(R.id.id_device_marker_title);
        mTextView.setText(title);
        // hiddenTitle defaults to true, so a title is only shown when that flag is cleared and the
        // title is non-empty.
        if (hiddenTitle || TextUtils.isEmpty(title)) {
            mTextView.setVisibility(View.GONE);
        }
        else {
            mTextView.setVisibility(View.VISIBLE);
        }
        Bitmap mBitmap = XLXMapUtils.loadBitmapFromUri(mContext, icon);
        if (mBitmap != null) {
            ImageView mImageView = mView.findViewById(R.id.id_device_marker_icon);
            if (mImageView == null) {
                return null;
            }
            // Rotation is only applied, and preRotate/preMapRotation only updated, for titled
            // markers; untitled ones are rotated on the marker itself.
            if (!isDisRotate && !TextUtils.isEmpty(title)) {
                mImageView.setRotation(isDisRotate ? 0 : rotate - mapRotation);
                preRotate = rotate;
                preMapRotation = mapRotation;
            }

            mImageView.setImageBitmap(mBitmap);
            // Example: a 100×50 bitmap with scale 1.5 is laid out at 150×75; a scale of 0 or below
            // keeps the existing layout size.
            if (scale > 0) {
                ViewGroup.LayoutParams mLayoutParams = mImageView.getLayoutParams();
                mLayoutParams.width = (int)(mBitmap.getWidth() * scale);
                mLayoutParams.height = (int)(mBitmap.getHeight() * scale);
                mImageView.setLayoutParams(mLayoutParams);
            }
        }

        // The view is detached from any parent before IconGenerator takes it as its content view.
        ViewGroup mParentView = (ViewGroup)mView.getParent();
        if (mParentView != null) {
            mParentView.removeView(mView);
        }
        IconGenerator mIconGenerator = new IconGenerator(mContext);
        mIconGenerator.setBackground(null);
        mIconGenerator.setContentView(mView);
        // The returned bitmap is a snapshot of the view as filled in above.
        return mIconGenerator.makeIcon();
    }

    /**
     *  添加map(tagId 做标记)
     */
    public MarkerInfo(String tagId, Map<String, Object> map) {
        // The map and tagId go to SerializableMap, which also stores tagId in the map under
        // "tagId".
        super(tagId, map);
    }
}
