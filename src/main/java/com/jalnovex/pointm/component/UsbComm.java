/*
 * Connects a USB accessory link to MOML script code in both directions. Incoming text arrives as
 * local broadcasts on BROADCAST_FILTER, which createObjectApiInfo subscribes to. The receiver
 * sends "rx" messages to RxMessage and "log" messages to sendLog. Each posts to the UI thread and
 * calls the script function named by setRecvFunc or setLogFunc on the MOML view's root. Outgoing
 * text goes through sendMsg, which writes on a worker thread and hands the boolean result to a
 * script callback on the UI thread.
 */
package com.jalnovex.pointm.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnovex.pointm.JalnovexApplication;
import com.jalnovex.pointm.MainActivity;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class UsbComm extends DefaultObjectComponent {
    public static final String BROADCAST_FILTER = "com.jalnovex.pointv2.usbcomm";
    private Context mContext;
    /**
     * Reads the "type" and "message" extras and matches type ignoring case; any type other than rx
     * or log is dropped without action.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            String data = intent.getStringExtra("message");
            if(type.equalsIgnoreCase("rx")) {
                RxMessage(data);
            } else if (type.equalsIgnoreCase("log")) {
                sendLog(data);
            }
        }
    };

    @Override
    public void initBase(Context context, MOMLComponent component, Object obj, MOMLObject momlObject) {
        this.mContext = context;
        super.initBase(context, component, obj, momlObject);

        Log.d("cgy", "usb initBase");
    }

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        // Declares the script-facing "usbComm" API on top of the base component's API. The number
        // in each registerMethod call is that method's argument count, matching the Java
        // signatures below.
        ObjectApiInfo info = ObjectApiInfo.createObjectApiInfo("usbComm", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
        info.registerMethod("setLogFunc", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("sendMsg", null, 2, "1.0.0", "1.0.0", "");
        info.registerMethod("setRecvFunc", null, 1, "1.0.0", "1.0.0", "");
        info.registerMethod("isConnected", null, 0, "1.0.0", "1.0.0", "");

        // Broadcasts sent before this subscription is made are not delivered to this component.
        LocalBroadcastManager.getInstance(context).registerReceiver(mBroadcastReceiver, new IntentFilter(BROADCAST_FILTER));
        Log.d("cgy", "usb createObjectApiInfo");
        return info;
    }

    /**
     * Uses the hosting object when it is an Activity, so UI posts go to that activity; otherwise
     * it uses the application's main activity.
     */
    public Activity getActivity() {
        if(userObj instanceof Activity) {
            return (Activity)userObj;
        }
        // Registered with the service: the main activity, which the popup's view is built on.
        return JalnovexApplication.getMainActivity();
    }

    public MainActivity getMainActivity() {
        if(userObj instanceof MainActivity) {
            return (MainActivity)userObj;
        }
        return (MainActivity) JalnovexApplication.getMainActivity();
    }

    public MOMLView getMomlView() {
        if(userObj instanceof IMOMLBaseActivityProxy) {
            return ((IMOMLBaseActivityProxy)userObj).getMomlView();
        }
        return null;
    }

    //MOML API
    public boolean isConnected(){
        return AccessoryControl.getInstance().isConnected();
    }

    /**
     * Writes the message's bytes in the platform default charset off the UI thread, then passes
     * the write result to the named script function on the UI thread. The call itself returns at
     * once.
     */
    public void sendMsg(final String msg, final String callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ret = AccessoryControl.getInstance().write(msg.getBytes());
                getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MOMLHelper.runFunction(getMomlView().getRoot(), callback, ret);
                    }
                });
            }
        }).start();
    }

    /**
     * The received text is posted to the UI thread and given to the callback stored by
     * setRecvFunc.
     */
    public void RxMessage(final String abData) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MOMLHelper.runFunction(getMomlView().getRoot(), mRecvCallbackFunc, abData);
            }
        });
    }

    /**
     * Each posted task reads the callback name when it runs, so it uses whatever name is stored at
     * that moment.
     */
    private String mRecvCallbackFunc;
    private String mLogCallbackFunc;
    public void setRecvFunc(final String callback) {
        mRecvCallbackFunc = callback;
    }
    public void setLogFunc(final String callback) {
        mLogCallbackFunc = callback;
    }
    public void sendLog(final String msg) {
        Log.d("cgy", "sendLog::" + msg);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MOMLHelper.runFunction(getMomlView().getRoot(), mLogCallbackFunc, msg);
            }
        });
    }
}
