package com.startapp.common;

import android.content.Context;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class PhoneStateTracker {
    private static volatile PhoneStateTracker instance = null;
    private volatile PhoneStateListener listener = null;
    private volatile Looper looper = null;
    volatile String status = "e106";

    public final void stop(Context context) {
        listen(context, PhoneStateListener.LISTEN_NONE);
        // Quitting the looper ends the thread that start2 began; start2 may then begin anew.
        looper.quit();
        instance = null;
    }

    private void listen(Context context, int events) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this.listener, events);
    }

    /**
     * Synchronized so that concurrent callers create at most one instance and start at most one
     * looper thread; later calls do nothing until stop.
     */
    public static synchronized void start2(final Context context) {
        if (instance == null) {
            instance = new PhoneStateTracker();
            // The listener is registered on a dedicated looper thread so its callbacks have a looper to run on.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Looper.prepare must run before the listener is constructed on this thread,
                    // and Looper.loop then keeps the thread alive to deliver callbacks.
                    Looper.prepare();
                    try {
                        final PhoneStateTracker instance = PhoneStateTracker.getInstance();
                        instance.looper = Looper.myLooper();
                        instance.listener = new PhoneStateListener() {
                            public void onCellLocationChanged(CellLocation cellLocation) {
                                instance.status = "e108";
                                if (cellLocation instanceof GsmCellLocation) {
                                    instance.status = "e201";
                                    // A cell ID of -1 means the ID is unknown, so the status ends
                                    // at "e301" and the CDMA check below is skipped.
                                    if (((GsmCellLocation) cellLocation).getCid() == -1) {
                                        instance.status = "e301";
                                        return;
                                    }
                                    instance.status = "e109_-1";
                                }
                                // A location cannot be both GSM and CDMA, so at most one of these
                                // branches sets the status.
                                if (cellLocation instanceof CdmaCellLocation) {
                                    instance.status = "e202";
                                    if (((CdmaCellLocation) cellLocation).getBaseStationId() == -1) {
                                        instance.status = "e301";
                                        return;
                                    }
                                    instance.status = "e109_-1";
                                }
                            }
                        };
                        instance.listen(context, PhoneStateListener.LISTEN_CELL_LOCATION);
                    } catch (Throwable th) {
                        // Any failure while creating or registering the listener is recorded in
                        // the status instead of ending the thread.
                        PhoneStateTracker.getInstance().status = "e107";
                    }
                    Looper.loop();
                }
            }).start();
        }
    }

    /**
     * Returns null until start2 has been called, and again after stop.
     */
    public static PhoneStateTracker getInstance() {
        return instance;
    }

    /**
     * The field is volatile, so callers see the value most recently written by the looper thread.
     */
    public final String getStatus() {
        return this.status;
    }
}
