/*
 * A FrameLayout, generic in the type of view it holds, that carries a cache id and an arbitrary
 * user object. The cache id starts at -1 until setCacheId is called. Every constructor chains down
 * to the four-argument FrameLayout constructor with zero style defaults. wrapperView is private
 * and never assigned in this class, so getWapperView returns null.
 */
package com.brivofen.libcommon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/***************************
 * 外观容器，专门用包裹外观一样的Item
 */
public class IFYFrameViewWapper<T  extends View> extends FrameLayout {
    private int cacheId = -1;
    private Object userData = null;

    public int getCacheId() {
        return cacheId;
    }

    public Object getUserData() {
        return userData;
    }

    public T getWapperView() {
        return wrapperView;
    }

    public void setCacheId(int cacheId) {
        this.cacheId = cacheId;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    private T wrapperView;

    public IFYFrameViewWapper(@NonNull Context context) {
        this(context,null);
    }

    public IFYFrameViewWapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IFYFrameViewWapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, so each constructor
     * here needs that level.
     */
    public IFYFrameViewWapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


}
