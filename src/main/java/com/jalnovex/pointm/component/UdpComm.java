/*
 * Sends and receives UDP datagrams for scripts and reports every result through a named callback
 * run on the main thread. sendMsg opens a throwaway socket per message and reports "true" or
 * "false". recvMsg binds or reuses the static recvSocket and loops, posting each datagram's text
 * to the callback until the receive fails, then posts "error". stop clears isRunning and closes
 * that shared socket, which is what ends a blocked receive. Two helpers find a local address and
 * compute the Wi-Fi broadcast address from DHCP data.
 */
package com.jalnovex.pointm.component;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnovex.pointm.MainActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class UdpComm extends DefaultObjectComponent {

    private static final String TAG = "UdpComm";

    public static DatagramSocket sendSocket;
    /**
     * Static, so one receiving socket is shared by all instances; null means none is open.
     */
    public static DatagramSocket recvSocket;

    Context mContext;

    /**
     * Cleared by stop, but it is only checked after a receive returns, so the socket close in stop
     * is what ends a blocked loop.
     */
    boolean isRunning = true;

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo oi = ObjectApiInfo.createObjectApiInfo("udpComm", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        // Each count equals the parameter count of the matching public method: 4 for sendMsg, 2
        // for recvMsg, 0 for stop.
        oi.registerMethod("sendMsg", null, 4, "1.0.0", "1.0.0", "");
        oi.registerMethod("recvMsg", null, 2, "1.0.0", "1.0.0", "");
        oi.registerMethod("stop", null, 0, "1.0.0", "1.0.0", "");
        Log.d("cgy", "udpcomm createObjectApiInfo");
        return oi;
    }

    @Override
    public void initBase(final Context context, MOMLComponent base, Object bridge, MOMLObject target) {
        mContext = context;
        super.initBase(context, base, bridge, target);
        Log.d("cgy", "udpcomm initBase");
    }

    public Activity getActivity() {
        Activity activity = null;
        if (userObj instanceof Activity) {
            activity = (Activity) userObj;
        }
        return activity;
    }

    public MOMLView getMomlView() {
        MOMLView momlView = null;
        // Returns null when userObj is not an IMOMLBaseActivityProxy; the callbacks below call
        // getRoot on this result.
        if (userObj instanceof IMOMLBaseActivityProxy) {
            IMOMLBaseActivityProxy activityProxy = (IMOMLBaseActivityProxy) userObj;
            momlView = activityProxy.getMomlView();
        }
        return momlView;
    }

    public void sendMsg(final String ipAddress, final String port, final String msg,  final String callbackFunc)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Takes a literal address or a host name; a host name is resolved here, on the
                    // background thread.
                    InetAddress serverAddr = InetAddress.getByName(ipAddress);

                    //Open a random port to send the package
                    DatagramSocket socket = new DatagramSocket();
                    // Encoded in the platform default charset and sent as one datagram sized to
                    // the encoded bytes.
                    byte[] sendData = msg.getBytes();

                    //Send a request
                    DatagramPacket sendPacket= new DatagramPacket(sendData, sendData.length, serverAddr, Integer.parseInt(port));
                    Log.d("cgy", ipAddress + "S: send packet" + sendData.length);

                    // Integer.parseInt on port, the lookup and the send can all throw; any
                    // exception leads to the "false" callback below.
                    socket.send(sendPacket);
                    socket.close();

                    Handler handler = new Handler(Looper.getMainLooper());
                    // "true" only means the datagram was handed to the network, since UDP gives no
                    // delivery confirmation; the callback runs 10 ms later on the main thread.
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            MOMLHelper.runFunction(getMomlView().getRoot(), callbackFunc,"true");
                        }
                    }, 10);

                }
                catch (Exception e)
                {
                    Log.d("cgy", "S: Error " + e.toString());
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            MOMLHelper.runFunction(getMomlView().getRoot(), callbackFunc,"false");
                        }
                    }, 10);
                }
            }
        });
        thread.start();
    }


    public void recvMsg(final String port, final String callbackFunc)
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                DatagramSocket socket = null;
                try
                {
                    // An open socket is reused, so port is ignored until stop or an error clears
                    // recvSocket; concurrent calls then share it and each datagram goes to just
                    // one of their loops.
                    if (recvSocket == null) {
                        recvSocket = new DatagramSocket(Integer.parseInt(port));
                        recvSocket.setReuseAddress(true);
                    }
                    socket = recvSocket;
                    // Reset here so a receive started after stop runs its loop again.
                    isRunning = true;

                    while (isRunning)
                    {
                        // Receive a packet
                        byte[] recvBuf = new byte[4096];
                        DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
                        // Blocks until a datagram arrives; closing the socket, as stop does, makes
                        // it throw, which is how the loop usually ends.
                        recvSocket.receive(recvPacket);

                        // Packet received
                        String packetString=new String(recvPacket.getData(), 0, recvPacket.getLength());
                        Log.d("cgy", "R: receive packet: " + packetString);

                        final String msg = packetString;
                        // Each datagram is posted separately with the same 10 ms delay, so the
                        // callback runs once per datagram, in arrival order, on the main thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                MOMLHelper.runFunction(getMomlView().getRoot(), callbackFunc, msg);
                            }
                        }, 10);
                    }
                }
                catch (Exception e)
                {
                    // Only this thread's socket: after stop a new recvMsg may have opened another.
                    if (recvSocket != null && (socket == null || recvSocket == socket)) {
                        // socket is still null only when the failure came before it was assigned,
                        // such as setReuseAddress throwing after a fresh bind; that new socket is
                        // closed too.
                        recvSocket.close();
                        recvSocket = null;
                    }
                    Log.d("cgy", "R: Error" + e.toString());

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            // Posted on every exit from the loop, including the one caused by
                            // stop.
                            MOMLHelper.runFunction(getMomlView().getRoot(), callbackFunc,"error");
                        }
                    }, 10);
                }
            }
        });
        thread.start();
    }

    public static String getLocalIpAddress()
    {
        try
        {
            // Interfaces and their addresses are visited in the order the platform lists them.
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements())
            {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> inetAddrs = networkInterface.getInetAddresses();

                while (inetAddrs.hasMoreElements())
                {
                    InetAddress inetAddress = inetAddrs.nextElement();
                    // The first non-loopback address wins, IPv4 or IPv6; null is returned when
                    // none is found or the listing throws SocketException.
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            Log.d("cgy", "get Address error");
        }
        return null;
    }

    public void stop()
    {
        isRunning = false;
        if (recvSocket != null) {
            // Closing makes a blocked receive throw so its loop exits; setting null lets the next
            // recvMsg bind a fresh socket on its own port.
            recvSocket.close();
            recvSocket = null;
        }
    }

    private InetAddress getBoradcastAddress()
    {
        try
        {
            // When userObj is not an Activity, getActivity returns null and the resulting
            // exception makes this method return null.
            WifiManager wifi = (WifiManager)this.getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifi.getConnectionInfo();
            DhcpInfo dchp=wifi.getDhcpInfo();
            int broadcastAddress = (dchp.ipAddress & dchp.netmask) | ~dchp.netmask;

            byte[] quads = new byte[4];
            for (int k = 0; k < 4; k++) {
                // Byte k of the int becomes quads[k], so the lowest byte is the first octet and
                // the 0xFF top byte lands in quads[3].
                quads[k] = (byte) ((broadcastAddress >> k * 8) & 0xFF);
            }

            Log.d("cgy", "main ipadd1 = : " + dchp.ipAddress);
            Log.d("cgy", "main ipadd2 = : " + dchp.netmask);
            Log.d("cgy", "main ipadd3 = : " + InetAddress.getByAddress(quads));

            return InetAddress.getByAddress(quads);
        }
        catch (Exception e)
        {
            // Any failure, including missing DHCP data, yields null.
            return null;
        }
    }
}
