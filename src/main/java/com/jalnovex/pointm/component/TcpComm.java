/*
 * Runs a TCP server on a background thread. The first line each client sends goes to a script
 * callback, and the script can answer later through sendMsg. start stores the callback and port
 * and launches the accept loop. Each accepted socket is wrapped in a SocketClass with a generated
 * name, added to the static socketlist and served by its own MessageThread. That thread posts the
 * line and the name to the main thread, polls isResponsed until sendMsg has written a reply or the
 * wait runs out, then closes the connection.
 */
package com.jalnovex.pointm.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.jalnovex.pointm.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class TcpComm extends DefaultObjectComponent {
    public static final String BROADCAST_FILTER = "com.jalnovex.pointv2.tcpcomm";
    private static BufferedWriter output;
    /**
     * Static and reassigned by each server thread, so stop on any instance closes whichever socket
     * was bound last.
     */
    public static ServerSocket serverSocket;
    private Context mContext;
    private String mRecvCallbackFunc;
    private Thread serverThread = null;
    /**
     * Default port, replaced by the parsed value in start before the server thread reads it.
     */
    private int SERVER_PORT = 4488;

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo oi = ObjectApiInfo.createObjectApiInfo("tcpComm", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        // The count given with each name equals the parameter count of the public method of that
        // name, e.g. 2 for start(port, callbackFunc) and 0 for stop().
        oi.registerMethod("sendMsg", null, 2, "1.0.0", "1.0.0", "");
        oi.registerMethod("start", null, 2, "1.0.0", "1.0.0", "");
        oi.registerMethod("stop", null, 0, "1.0.0", "1.0.0", "");
        oi.registerMethod("isExist", null, 0, "1.0.0", "1.0.0", "");
        return oi;
    }

    @Override
    public void initBase(final Context context, MOMLComponent base, Object bridge, MOMLObject target) {
        mContext = context;
        super.initBase(context, base, bridge, target);
    }

    public Activity getActivity() {
        Activity activity = null;
        if (userObj instanceof Activity) {
            activity = (Activity) userObj;
        }
        return activity;
    }

    public MainActivity getMainActivity() {
        MainActivity activity = null;
        if (userObj instanceof MainActivity) {
            activity = (MainActivity) userObj;
        }
        return activity;
    }

    public MOMLView getMomlView() {
        MOMLView momlView = null;
        // Returns null when userObj is not an IMOMLBaseActivityProxy; the message thread later
        // calls getRoot on this value.
        if (userObj instanceof IMOMLBaseActivityProxy) {
            IMOMLBaseActivityProxy activityProxy = (IMOMLBaseActivityProxy) userObj;
            momlView = activityProxy.getMomlView();
        }
        return momlView;
    }

    /**
     * Static, so all instances share it, and the accept, message and send threads all touch it;
     * the copy-on-write list lets sendMsg iterate a snapshot while other threads add and remove
     * entries.
     */
    private static List<SocketClass> socketlist = new CopyOnWriteArrayList<SocketClass>();

    public void stop(){
        try {
            // Closing it makes the blocked accept throw, and the server loop then sees isClosed
            // and exits; connections already accepted are left to their message threads.
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void start(String port, String callbackFunc) {
        mRecvCallbackFunc=callbackFunc;
        // Integer.parseInt throws NumberFormatException to the caller for a non-numeric port,
        // before any thread is started.
        SERVER_PORT=Integer.parseInt(port);
        // ServerThread serves only as a Runnable here; the new Thread executes its run method.
        serverThread = new Thread(new ServerThread());
        serverThread.start();
    }

    private class ServerThread extends Thread {
        public void run() {
            try {
                // If binding fails, serverSocket keeps its previous value; when that is null,
                // accept below throws and the null check in the catch ends the loop.
                serverSocket = new ServerSocket(SERVER_PORT);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SocketClass sc=null;
            while (true) {
                // Reset each pass so a failure in accept cannot remove the connection accepted on
                // the previous pass.
                sc=null;
                try {
                    Socket socket = serverSocket.accept();
                    sc=new SocketClass(socket.toString(), socket);
                    socketlist.add(sc);
                    // The view is looked up per connection on this thread and handed to the
                    // message thread, which uses it from the main thread.
                    MessageThread messageThread = new MessageThread(sc, mRecvCallbackFunc, getMomlView());
                    messageThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    removeSocket(sc);
                    // Only a missing or closed server socket stops the loop; any other error drops
                    // that one connection and accepting continues.
                    if (serverSocket == null || serverSocket.isClosed()) {
                        break;
                    }
                }
            }
        }
    }

    public void sendMsg(final String socketname, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("D/MOML","send socket count:::"+socketlist.size());
                for (SocketClass sc : socketlist) {
                    // Only the first entry with this name is written to; an unknown name sends
                    // nothing.
                    if(sc.name.equals(socketname)){
                        try {
                            OutputStream out = sc.socket.getOutputStream();
                            // getBytes uses the platform default charset, and no line terminator
                            // is added.
                            out.write(msg.getBytes());
                            out.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Set even when the write failed, so the waiting message thread stops
                            // polling and closes the connection either way.
                            sc.isResponsed=true;
                        }
                        break;
                    }
                }
            }
        }).start();
    }

    private class MessageThread extends Thread {
        private SocketClass sc;
        private String callbackFunc;
        private MOMLView momlView;

        public MessageThread(SocketClass sc, String callbackFunc, MOMLView momlView) {
            this.sc = sc;
            this.callbackFunc = callbackFunc;
            this.momlView = momlView;
        }

        public void run() {
            BufferedReader input = null;
            try {
                input = new BufferedReader(new InputStreamReader(sc.socket.getInputStream()));
                // Only the first line is read; readLine blocks until a newline or end of stream
                // and returns null if the client closes first.
                final String readData = input.readLine();
                Log.d("D/MOML", readData);
                Log.d("D/MOML","receive socket count:::"+socketlist.size()+",,"+callbackFunc);

                if (readData != null && callbackFunc != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper with a 100 ms delay; the socket name is passed so
                    // the script can reply through sendMsg with it.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            Log.d("D/MOML","run function:::"+callbackFunc);
                            MOMLHelper.runFunction(momlView.getRoot(), callbackFunc, readData, sc.name);
                        }
                    }, 100);
                }

                // Wait until a reply has been sent on this socket, at most 600 * 500 ms.
                int i=0;
                // 600 passes of 500 ms is 300 seconds; this wait also runs when no line was read
                // or no callback was set.
                while (i < 600) {
                    if(sc.isResponsed){
                        break;
                    }
                    try {
                        // An interrupt is swallowed and still counts as one pass.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The socket is closed here whether a reply was sent or the wait ran out.
                    removeSocket(sc);
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class SocketClass {
        public Socket socket;
        public String name;
        long timestamp;
        boolean isResponsed = false;

        public SocketClass(String name, Socket socket) {
            long seed = new Random().nextLong();
            this.socket = socket;
            timestamp = getTimestamp();
            // The name ignores the passed string: it is the creation time in milliseconds, a colon
            // and a random long, e.g. 1234 and -5 give "1234:-5".
            this.name = timestamp + ":" + seed;
            this.isResponsed=false;
            // The constructor's name parameter shadows the field, so this logs the socket's
            // toString rather than the generated name.
            Log.d("D/MOML", "new SocketClass" + name + ".." + timestamp);
        }
    }

    void removeSocket(SocketClass sc) {
        try {
            if (sc != null) {
                Log.d("D/MOML","remove start socket count:::"+socketlist.size());
                // Removing an entry that is no longer in the list changes nothing.
                socketlist.remove(sc);
                sc.socket.close();
                Log.d("D/MOML","remove end socket count:::"+socketlist.size());
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    public String isExist() {
        // TcpServerComm returns "YES_SINGLE" instead.
        return "YES";
    }

}
