/*
 * Sets a view's render scale, 1.1 to enlarge by 10% or 1.0 to restore. Scaling does not change
 * layout, so neighbouring items do not move.
 */
package com.dorsazo.showtoptools;

import android.view.View;

/**
 * Grows the highlighted grid item and returns the others to their normal size.
 */
public class ZoomUtils {
    private static final float BIG_SCALE = 1.1f;

    public static void zoomBig(View view) {
        view.setScaleX(BIG_SCALE);
        view.setScaleY(BIG_SCALE);
    }

    public static void zoomSmall(View view) {
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }
}
