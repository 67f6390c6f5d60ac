/*
 * Registers a receiver for the close-system-dialogs broadcast and maps its reason extra to the
 * listener's two callbacks. The watching flag makes startWatch and stopWatch safe to repeat, so
 * the receiver is registered at most once and is unregistered only when it is registered.
 */
package com.jalnovex.pointm.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Tells the listener when Home is pressed (reason "homekey") or held (reason "recentapps"),
 * through the system's close-system-dialogs broadcast. Watches only between startWatch and stopWatch.
 */
public class HomeWatcher {
    private final Context mContext;
    private OnHomePressedListener mListener;
    private boolean watching;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Setting the listener to null silences callbacks without unregistering; any reason
            // other than the two below is ignored.
            if (mListener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (watching) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // From Android 13, registerReceiver takes an export flag; RECEIVER_EXPORTED lets
        // broadcasts from outside the app, such as this system one, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
        watching = true;
    }

    public void stopWatch() {
        if (watching) {
            // The guard avoids the IllegalArgumentException that unregisterReceiver throws for a
            // receiver that is not registered.
            mContext.unregisterReceiver(mReceiver);
            watching = false;
        }
    }
}
