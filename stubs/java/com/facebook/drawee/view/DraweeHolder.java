// Stand-in for Fresco's DraweeHolder: holds the controller of an image; a controller set on it
// is attached and starts its fetch.
package com.facebook.drawee.view;

import com.facebook.drawee.controller.AbstractDraweeController;

public class DraweeHolder<DH> {
    private AbstractDraweeController mController;

    public AbstractDraweeController getController() {
        return mController;
    }

    public void setController(AbstractDraweeController draweeController) {
        mController = draweeController;
        if (draweeController != null) {
            // This always attaches; Fresco waits until the holder itself is attached.
            draweeController.onAttach();
        }
    }
}
