/*
 * Checks in Robolectric that the tracker started by start2 turns cell-location changes into status
 * strings, stops following them after stop, ends its looper thread and can start again. It also
 * checks that a context offering no system services leaves the status at "e107".
 */
package com.startapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));

    @Before
    public void forgetTrackerOfEarlierTest() throws Exception {
        // Clearing the private static instance makes getInstance in each test return the tracker
        // that test started, not one left over from an earlier test.
        Field instance = PhoneStateTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // start2 registers from a looper thread of its own: wait until it loops, past the registration.
    private Looper start(Context context) throws InterruptedException {
        // Loopers that exist before start2 are subtracted, so the one left is the tracker's own.
        // Polling lasts at most 500 × 10 ms, about 5 seconds, and if no looper appears, get(0)
        // throws IndexOutOfBoundsException.
        List<Looper> before = new ArrayList<>(ShadowLooper.getAllLoopers());
        PhoneStateTracker.start2(context);
        List<Looper> started = new ArrayList<>();
        for (int i = 0; started.isEmpty() && i < 500; i++) {
            Thread.sleep(10);
            started.addAll(ShadowLooper.getAllLoopers());
            started.removeAll(before);
        }
        shadowOf(started.get(0)).idle();
        return started.get(0);
    }

    /**
     * The location is set and the status is read at once, so each assertion needs the listener to
     * have run before getStatus returns.
     */
    private String statusAfter(CellLocation location) {
        telephony.setCellLocation(location);
        return PhoneStateTracker.getInstance().getStatus();
    }

    @Test
    public void statusFollowsCellLocationUntilStoppedAndRestarts() throws Exception {
        Looper looper = start(app);
        GsmCellLocation gsm = new GsmCellLocation();
        gsm.setLacAndCid(1, 2);
        assertEquals("e109_-1", statusAfter(gsm));
        assertEquals("e301", statusAfter(new GsmCellLocation()));
        CdmaCellLocation cdma = new CdmaCellLocation();
        cdma.setCellLocationData(3, 0, 0);
        assertEquals("e109_-1", statusAfter(cdma));
        assertEquals("e301", statusAfter(new CdmaCellLocation()));

        PhoneStateTracker stopped = PhoneStateTracker.getInstance();
        stopped.stop(app);
        // After stop, setting the located GSM cell again must leave the status at its last value,
        // and the looper thread must end within the 5 second join.
        telephony.setCellLocation(gsm);
        assertEquals("e301", stopped.getStatus());
        looper.getThread().join(5000);
        assertFalse(looper.getThread().isAlive());

        // Starting again after stop makes the tracker follow cell changes once more.
        start(app);
        assertEquals("e109_-1", statusAfter(gsm));
    }

    @Test
    public void contextWithoutTelephonyEndsInError() throws Exception {
        start(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return null;
            }
        });
        assertEquals("e107", PhoneStateTracker.getInstance().getStatus());
    }
}
