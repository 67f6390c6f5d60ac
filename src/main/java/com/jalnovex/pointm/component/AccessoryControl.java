/*
 * Opens a USB accessory through UsbManager, keeps its file descriptor for writes, and starts a
 * reader thread for each open. The reader rebroadcasts every chunk it reads. One shared instance
 * holds the parcel, the output stream and the connected flag, and open, close and write
 * synchronize on it. The reader closes the link itself when its stream ends or fails, but only
 * while its parcel is still the current one.
 */
package com.jalnovex.pointm.component;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnovex.pointm.JalnovexApplication;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The link to one USB accessory (Android Open Accessory). Every chunk read from it goes out as the
 * local broadcast UsbComm listens for: type "rx", message the chunk as text.
 */
public class AccessoryControl {
    public enum OpenStatus { CONNECTED, NO_ACCESSORY, NO_PERMISSION, NO_PARCEL }

    private static AccessoryControl instance;

    private ParcelFileDescriptor mParcel;
    private FileOutputStream mOutput;
    private boolean connected;

    public static synchronized AccessoryControl getInstance() {
        if (instance == null) {
            instance = new AccessoryControl();
        }
        return instance;
    }

    /**
     * Checks run in order: null accessory, then permission, then the open itself. The first two
     * failures leave any earlier link untouched, but NO_PARCEL comes after close, so by then the
     * earlier link is already gone.
     */
    public synchronized OpenStatus open(UsbAccessory accessory) {
        if (accessory == null) {
            return OpenStatus.NO_ACCESSORY;
        }
        Context context = JalnovexApplication.getJalnovexApplicationContext();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!usbManager.hasPermission(accessory)) {
            return OpenStatus.NO_PERMISSION;
        }
        // Closing first replaces any earlier link, so the old reader's parcel no longer matches
        // mParcel and that thread cannot close the new link.
        close();
        mParcel = usbManager.openAccessory(accessory);
        if (mParcel == null) {
            return OpenStatus.NO_PARCEL;
        }
        mOutput = new FileOutputStream(mParcel.getFileDescriptor());
        connected = true;
        // Each open starts its own reader bound to this parcel.
        new ReadThread(mParcel).start();
        return OpenStatus.CONNECTED;
    }

    public synchronized void close() {
        connected = false;
        if (mParcel != null) {
            try {
                mParcel.close();
            } catch (IOException e) {
                // A failed close is only logged; the fields below are reset either way, so the
                // link counts as gone.
                Log.e("AccessoryControl", "close", e);
            }
            mParcel = null;
            mOutput = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * False when no accessory is open or the write fails.
     */
    public synchronized boolean write(byte[] data) {
        // close clears connected, so after a stream end or an explicit close this returns false
        // instead of touching the nulled stream.
        if (!connected) {
            return false;
        }
        try {
            mOutput.write(data);
            mOutput.flush();
            return true;
        } catch (IOException e) {
            Log.e("AccessoryControl", "write", e);
            return false;
        }
    }

    private class ReadThread extends Thread {
        private final ParcelFileDescriptor parcel;

        ReadThread(ParcelFileDescriptor parcel) {
            this.parcel = parcel;
        }

        @Override
        public void run() {
            FileInputStream input = new FileInputStream(parcel.getFileDescriptor());
            byte[] buffer = new byte[16384];
            try {
                int n;
                // The loop ends at end of stream (-1) or an empty read. Each chunk of up to 16384
                // bytes is decoded with the platform default charset.
                while ((n = input.read(buffer)) > 0) {
                    Intent intent = new Intent(UsbComm.BROADCAST_FILTER);
                    intent.putExtra("type", "rx");
                    intent.putExtra("message", new String(buffer, 0, n));
                    LocalBroadcastManager.getInstance(JalnovexApplication.getJalnovexApplicationContext()).sendBroadcast(intent);
                }
            } catch (IOException e) {
                Log.e("AccessoryControl", "read", e);
            }
            // Checking identity under the instance lock keeps a stale reader, whose parcel a newer
            // open replaced, from closing the newer link.
            synchronized (AccessoryControl.this) {
                if (mParcel == parcel) {
                    close();
                }
            }
        }
    }
}
