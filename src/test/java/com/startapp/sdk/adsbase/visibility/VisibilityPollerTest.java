/*
 * Tests the poller on a laid-out 100 by 100 view, stepping the main looper one 100 ms period at a
 * time, and checks how ViewVisibilityChecker treats a null or hidden view.
 */
package com.startapp.sdk.adsbase.visibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VisibilityPollerTest {
    private final List<Boolean> updates = new ArrayList<>();
    private View view;

    @Before
    public void layOutView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        view = new View(activity);
        root.addView(view, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Idling runs layout, so the view has its size and a visible rect before the first poll.
        ShadowLooper.idleMainLooper();
    }

    private void step() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void pollsEvery100MillisecondsUntilStopped() {
        VisibilityPoller poller = new VisibilityPoller(view, 50, updates::add);
        step();
        assertEquals(Arrays.asList(true), updates);
        view.setTranslationX(-80); // 20% left on screen
        // With a threshold of 50, 100 × 20 × 100 = 200000 falls below 50 × 100 × 100 = 500000, so
        // this poll reports false, while the first poll had the full 1000000.
        step();
        assertEquals(Arrays.asList(true, false), updates);
        poller.stop();
        step();
        assertEquals(2, updates.size());
    }

    @Test
    public void listenerReturningFalseGetsNoFurtherCalls() {
        // add returns true, so the listener returns false after its first call, and the second
        // step brings no further update.
        new VisibilityPoller(view, 50, visible -> !updates.add(visible));
        step();
        step();
        assertEquals(Arrays.asList(true), updates);
    }

    @Test
    public void missingOrHiddenViewIsNotVisible() {
        // Both views return false before the area test, so even a 0 percent threshold does not
        // count them as visible.
        assertFalse(ViewVisibilityChecker.isVisible(null, 0));
        view.setVisibility(View.INVISIBLE);
        assertFalse(ViewVisibilityChecker.isVisible(view, 0));
    }
}
