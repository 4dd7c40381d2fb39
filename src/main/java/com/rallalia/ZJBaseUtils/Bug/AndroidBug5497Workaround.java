/*
 * Resizes a content view's frame layout height so it follows the soft keyboard. On each global
 * layout pass the listener runs possiblyResizeChildOfContent, which measures the visible display
 * frame and acts only when that height differs from the last one.
 */
package com.rallalia.ZJBaseUtils.Bug;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/*
    解决输入法顶不起的问题
*/
public class AndroidBug5497Workaround {
    private View contentView;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    /**
     * Forwards every global layout pass to the workaround.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        AndroidBug5497Workaround workaround = AndroidBug5497Workaround.this;
        @Override
        public void onGlobalLayout() {
            workaround.possiblyResizeChildOfContent();
        }
    };

    private int computeUsableHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    final void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = contentView.getRootView().getHeight();

            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // The keyboard counts as shown when it covers over a quarter of the root height: root
            // 2000 and visible 1200 give a difference of 800 > 500, so the height becomes 1200;
            // visible 1900 gives 100, so the height stays 2000.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 软键盘出现
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 软键盘隐藏
                frameLayoutParams.height = usableHeightSansKeyboard;
            }
            contentView.requestLayout();
            // Stored after the change, so the layout pass that requestLayout triggers sees an
            // equal height and does nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }
}
