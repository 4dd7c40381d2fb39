/*
 * An ImageView whose background is a drawable resource found by name from its source string. The
 * name is looked up in the shared RCTImageCache first and resolved through the resources only when
 * the cache has no live entry.
 */
package com.brirodor.rn_modules.n9view;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;

public class RCTImageCapInsetView extends ImageView {
    private String source;

    @NonNull
    private Integer getDrawableResId(@NonNull String source) {
        if(null == source || source.isEmpty()) {
            return 0;
        }
        // Example: "Card-Bg" becomes "card_bg"; getIdentifier returns 0 when no drawable has that
        // name.
        String src = source.toLowerCase().replace("-", "_");
        return getResources().getIdentifier(src, "drawable", getContext().getPackageName());
    }

    private RCTImageCache getImageCache() {
        return RCTImageCache.getInstance();
    }

    public RCTImageCapInsetView(Context context) {
        super(context);
    }

    public void updateBackground() {
        Integer resid = null;

        if(getImageCache().contains(source)) {
            resid = getImageCache().get(source);
            // A cleared reference is dropped so the lookup below replaces it.
            if (null == resid) {
                getImageCache().remove(source);
            }
        }
        if(null == resid) {
            resid = getDrawableResId(source);
            // The result is cached even when it is 0, so unknown names are not looked up again.
            getImageCache().put(source, resid);
        }
        // A resource id of 0 removes the background.
        this.setBackgroundResource(resid);
    }

    public void setSource(String source) {
        this.source = source;
        updateBackground();
    }
}
