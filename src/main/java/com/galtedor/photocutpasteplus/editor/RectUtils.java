package com.galtedor.photocutpasteplus.editor;

import android.graphics.Rect;

/**
 * Places an image rect inside a view.
 */
public class RectUtils {

    /**
     * The rect scaled, keeping its aspect ratio, to fit a viewWidth x viewHeight view. A rect that
     * already fits keeps its size unless scaleUp is set. With center the result is centred in the
     * view, otherwise it starts at the view's top-left corner.
     */
    public static Rect computeCropRect(Rect rect, int viewWidth, int viewHeight, boolean scaleUp, boolean center) {
        float scale = Math.min((float) viewWidth / rect.width(), (float) viewHeight / rect.height());
        if (scale > 1 && !scaleUp) {
            scale = 1;
        }
        Rect result = new Rect(0, 0, Math.round(rect.width() * scale), Math.round(rect.height() * scale));
        if (center) {
            result.offsetTo((viewWidth - result.width()) / 2, (viewHeight - result.height()) / 2);
        }
        return result;
    }
}
