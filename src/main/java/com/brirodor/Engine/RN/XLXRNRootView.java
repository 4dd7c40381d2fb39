/*
 * ReactRootView subclass that adds no behavior; its three constructors pass the context,
 * attributes and default style straight to the parent, so it can be built from code or inflated
 * from XML.
 */
package com.brirodor.Engine.RN;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.react.ReactRootView;

public class XLXRNRootView extends ReactRootView {
    public XLXRNRootView(Context context) {
        super(context);
    }

    public XLXRNRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XLXRNRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
