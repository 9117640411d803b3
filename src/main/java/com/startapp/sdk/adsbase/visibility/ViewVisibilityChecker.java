package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

final class ViewVisibilityChecker {
    /**
     * Whether the view is there, shown, and at least visibilityPercent percent of its area is on screen.
     */
    static boolean isVisible(View view, int visibilityPercent) {
        Rect visible = new Rect();
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        // Cross-multiplied in long to avoid division and int overflow: 20x100 visible of 100x100
        // gives 200000, below 50% (500000).
        return 100L * visible.width() * visible.height()
                >= (long) visibilityPercent * view.getWidth() * view.getHeight();
    }
}
