/*
 * Wraps a view of a chosen class in a FrameLayout. create builds the view through its public
 * single-Context constructor, stores it and adds it to fill the frame, and getWapperView hands it
 * back to callers.
 */
package com.rallalia.rn.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RNFrameViewWapper<T extends View> extends FrameLayout {
    private T wrappedView;

    public RNFrameViewWapper(@NonNull Context context) {
        this(context, null);
    }

    public RNFrameViewWapper(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RNFrameViewWapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RNFrameViewWapper(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns null when the class has no public (Context) constructor or construction throws,
     * since every exception is caught and only printed.
     */
    public static <T extends View> RNFrameViewWapper<T> create(Context context, Class<T> clazz) {
        RNFrameViewWapper<T> wapper = null;

        try {
            T view = clazz.getConstructor(Context.class).newInstance(context);
            if (view != null) {
                wapper = new RNFrameViewWapper<T>(context);
                wapper.wrappedView = view;
                wapper.addWrappedView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wapper;
    }

    public void addWrappedView() {
        // Both dimensions are MATCH_PARENT, so the wrapped view always covers the whole frame.
        this.addView(this.wrappedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public T getWapperView() {
        return this.wrappedView;
    }

    /**
     * Only drops the field; the view stays a child of this layout until removed separately.
     */
    public void releaseView() {
        this.wrappedView = null;
    }
}
