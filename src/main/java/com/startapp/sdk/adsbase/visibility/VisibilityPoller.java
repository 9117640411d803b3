/*
 * Polls a view's visibility on the main thread every 100 ms from construction, passing each result
 * to the listener until it returns false or stop is called.
 */
package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class VisibilityPoller {
    /**
     * Held weakly so polling does not keep the view alive.
     */
    private final WeakReference<View> viewRef;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int visibilityPercent;

    public VisibilityPoller(View view, int visibilityPercent,
                            final VisibilityListener listener) {
        this.viewRef = new WeakReference<>(view);
        this.visibilityPercent = visibilityPercent;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener.onUpdate(ViewVisibilityChecker.isVisible(viewRef.get(), visibilityPercent))) {
                    // Reposting only on true keeps the loop self-terminating.
                    handler.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    public final void stop() {
        // A null token clears every pending poll on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public interface VisibilityListener {
        /**
         * Whether the listener should continue to receive updates.
         */
        boolean onUpdate(boolean visible);
    }
}
