// Stand-in for the USB accessory, the device at the other end of AccessoryControl's Android Open Accessory
// link, for Robolectric tests run with @Config(shadows = AccessoryStandIn.Usb.class). It plugs in and out
// through the broadcasts MainActivity's receiver handles; the descriptor UsbManager.openAccessory gives the
// app is one end of a socket on 127.0.0.1, and the stand-in reads and writes the other end.
package com.jalnovex.pointm.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;

public class AccessoryStandIn {
    /** The accessory that openAccessory links to: the last one plugged in. */
    private static AccessoryStandIn plugged;

    private final UsbAccessory accessory = new UsbAccessory("Jalnovex", "Point", "USB accessory stand-in", "1.0", null, "0001");
    private Socket device;

    /** Plugs in, with or without the user's permission for the app; MainActivity then opens it. */
    public void attach(Context context, boolean permitted) {
        if (permitted) {
            shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).grantPermission(accessory);
        }
        plugged = this;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
    }

    /** Unplugs: its end of the link closes and the system's detached broadcast goes out. */
    public void detach(Context context) throws IOException {
        if (device != null) {
            device.close();
        }
        plugged = null;
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory));
    }

    public void send(String text) throws IOException {
        device.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** What the app wrote: the bytes of the next read, waiting up to ten seconds. */
    public String receive() throws IOException {
        byte[] buffer = new byte[16384];
        device.setSoTimeout(10000);
        int n = device.getInputStream().read(buffer);
        return n < 0 ? "" : new String(buffer, 0, n, StandardCharsets.UTF_8);
    }

    /**
     * Makes the app's descriptor the app's end of a new socket, whose other end is the accessory's. Java
     * opens no descriptor onto a socket, so its number is set in place (the file Robolectric opened stays
     * open; the surefire argLine opens java.io and sun.nio.ch for this); the app closes the socket through
     * the descriptor.
     */
    private void link(FileDescriptor descriptor) throws IOException {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SocketChannel app = SocketChannel.open(server.getLocalSocketAddress());
            device = server.accept();
            ReflectionHelpers.setField(descriptor, "fd", ReflectionHelpers.<Integer>getField(app, "fdVal"));
        }
    }

    /** UsbManager under Robolectric, whose openAccessory links the app to the plugged-in stand-in. */
    @Implements(UsbManager.class)
    public static class Usb extends ShadowUsbManager {
        @Implementation
        @Override
        protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
            ParcelFileDescriptor parcel = super.openAccessory(accessory);
            try {
                plugged.link(parcel.getFileDescriptor());
            } catch (IOException e) {
                throw new IllegalStateException("no link to the accessory stand-in", e);
            }
            return parcel;
        }
    }
}
