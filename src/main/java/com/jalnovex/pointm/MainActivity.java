/*
 * Hosts the MOML view that runs the point application and wires device services into it. onCreate
 * registers the communication, utility and UI components that MOML scripts call, loads the
 * application description from a stored URL if the network check passes, and registers receivers
 * for screen-off and USB accessory events. When the script variable
 * saveVariable.connectType.android is "true", leaving the activity starts AlwaysOnTopService,
 * returning to it stops the service, and turning the screen off ends the process. isConnected both
 * shows a blocking exit dialog on failure and sets isRunnable, which onResume reads.
 */
package com.jalnovex.pointm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnovex.pointm.component.AccessoryControl;
import com.jalnovex.pointm.component.AlwaysOnTopService;
import com.jalnovex.pointm.component.AutoUpdateApp;
import com.jalnovex.pointm.component.PayComp;
import com.jalnovex.pointm.component.TcpClientComm;
import com.jalnovex.pointm.component.TcpComm;
import com.jalnovex.pointm.component.TcpServerComm;
import com.jalnovex.pointm.component.UdpComm;
import com.jalnovex.pointm.component.UsbComm;
import com.jalnovex.pointm.component.Util;
import com.jalnovex.pointm.component.list.RecyclerOrderList.RecyclerOrderList;

import java.io.IOException;

import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.component.QrcodeReaderView;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;

public class MainActivity extends MOMLFragmentActivity {
    /**
     * Static so other classes can reach the view and activity; each onCreate overwrites them with
     * the newest instance.
     */
    static public MOMLView momlView;
    static public Activity mainActivity;

    /**
     * Built once in onCreate and reused to start the service in onPause and to stop it in
     * onDestroy and the screen-off receiver.
     */
    public Intent alwaysOnService;

    /**
     * usbmsg and mScrollView belong to updateInfoView, which onCreate inflates from activity_main
     * on its own; showToastFromThread appends log lines to usbmsg.
     */
    TextView usbmsg;
    public View updateInfoView;
    ScrollView mScrollView;

    /**
     * Result of the most recent isConnected call, defaulting to true; onResume only schedules the
     * tab switch while it is true.
     */
    private boolean isRunnable=true;

    /**
     * Preference file holding "applicationInfoUrl", "status" and "type", all read by this class.
     */
    private final String PREF_NAME = "com.jalnovex.pointm";
    private SharedPreferences mSharedPreferences;

    /**
     * Request code for the overlay-permission settings screen; onActivityResult matches on it.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Logs through showToastFromThread only; the new intent is not otherwise used.
        showToastFromThread("onNewIntent");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("cgy", "onCreate");
        alwaysOnService = new Intent(getApplication(), AlwaysOnTopService.class);
        momlView = getMomlView();
        mainActivity= this;
        JalnovexApplication.setMainActivity(this);
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        updateInfoView = layoutInflater.inflate(R.layout.activity_main, null);
        usbmsg= (TextView)updateInfoView.findViewById(R.id.usbmsg);
        mScrollView=(ScrollView)updateInfoView.findViewById(R.id.SCROLLER_ID);
        usbmsg.setText("aaa");

        // Keeps the screen on and hides the status bar for the whole lifetime of the window.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // True only when IMMERSIVE_STICKY is already among the current flags; the result only
        // picks a log message.
        boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
        if (isImmersiveModeEnabled) {
            Log.d("cgy", "Turning immersive mode mode off. ");
        } else {
            Log.d("cgy", "Turning immersive mode mode on.");
        }
        // XOR toggles each flag, so the outcome depends on the current state: starting from 0,
        // FULLSCREEN 0x4 and IMMERSIVE_STICKY 0x1000 give 0x1004, while a view that already has
        // both ends with neither.
        int newUiOptions = uiOptions;
        newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

        // The second argument is the name MOML scripts use for each component; the last is what it
        // is constructed with, the activity for some and the MOML view for others.
        getMomlView().registerObjectComponent(UdpComm.class.getName(), "udpComm", "object", this);
        getMomlView().registerObjectComponent(UsbComm.class.getName(), "usbComm", "object", this);
        getMomlView().registerObjectComponent(TcpServerComm.class.getName(), "tcpServerComm", "object", getMomlView());
        getMomlView().registerObjectComponent(TcpClientComm.class.getName(), "tcpClientComm", "object", getMomlView());
        getMomlView().registerObjectComponent(Util.class.getName(), "util", "object", this);
        getMomlView().registerUIComponent(RecyclerOrderList.class.getName(), "ORDERLIST", "WINDOW", getMomlView());
        getMomlView().registerUIComponent(QrcodeReaderView.class.getName(), "QRCODEREADER", "WINDOW", this);
        getMomlView().registerObjectComponent(AutoUpdateApp.class.getName(), "AutoUpdateApp", "object", this);
        getMomlView().registerObjectComponent(PayComp.class.getName(), "PayComp", "object", getMomlView());

        // If the check fails, isConnected has already shown a dialog (or, in PC mode with no Wi-Fi
        // info, returned silently) and no application is loaded.
        if (isConnected()) {
            Log.d("cgy", "DEBUG Main : false");
            // The URL stored under "applicationInfoUrl" overrides the built-in default address.
            loadApplication(getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString("applicationInfoUrl", "http://app-host.example/appMgr/point_m/applicationInfo.xml"));
        }

        IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires an explicit export flag
            registerReceiver(screenOff, screenOffFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(screenOff, screenOffFilter);
        }

        // One receiver handles the custom permission-result action and both accessory attach and
        // detach events.
        IntentFilter usbFilter = new IntentFilter("com.jalnovex.pointv2.USB_PERMISSION");
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, usbFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, usbFilter);
        }

        // "status" is cleared on every create; onResume acts only when something has set it to
        // "ACC" since then.
        mSharedPreferences = getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        mSharedPreferences.edit().putString("status","").apply();

        // "startService" sends the user to the home screen, which pauses this activity so onPause
        // can start AlwaysOnTopService; both events then fall through to the default handler.
        getMomlView().addUIObjectHandler("root", new DefaultUIObjectHandler() {
            @Override
            public String onEvent(MOMLUIObject object, String eventName, String... eventParams) {
                if(eventName.equals("startService")){
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if(eventName.equals("best")) {
                }
                return super.onEvent(object, eventName, eventParams);
            }
        });

    }

    /**
     * Opens the system overlay-permission screen for this package; the outcome arrives in
     * onActivityResult under the request code above.
     */
    public void onObtainingPermissionOverlayWindow() {
        startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                        Uri.parse("package:" + getPackageName())),
                ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
    }

    /**
     * getActiveNetworkInfo returns null when no network is active.
     */
    private NetworkInfo getNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    @Override
    protected void onDestroy() {

        Log.d("cgy", "onDestroy");
        unregisterReceiver(screenOff);
        // Stopping the service here matches the start in onPause so it does not outlive the
        // activity.
        stopService(alwaysOnService);

        // The sockets are static, so they are closed and nulled here to let a later instance open
        // fresh ones.
        if(UdpComm.recvSocket != null){
            UdpComm.recvSocket.close();
            UdpComm.recvSocket = null;
        }
        if(TcpServerComm.serverSocket != null){
            try {
                TcpServerComm.serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            TcpServerComm.serverSocket = null;
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // which is caught so super.onDestroy still runs.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    @Override
    public void onPause() {
        Log.d("cgy", "onPause");

        // runScript returns the variable as a string, so only the exact text "true" enables the
        // service.
        if(getMomlView().getRoot().runScript("saveVariable.connectType.android").equals("true")) {
            // Only API 24 and above check the overlay permission; lower versions start the service
            // directly.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this.getApplicationContext()))
                    ContextCompat.startForegroundService(this, alwaysOnService);
                else {
                    // Without overlay permission the service is not started; the user is sent to
                    // settings instead, and onActivityResult continues from there.
                    Toast.makeText(this.getApplicationContext(), com.jalnovex.pointm.R.string.overlay_permission_fail_msg, Toast.LENGTH_LONG).show();
                    onObtainingPermissionOverlayWindow();
                }
            } else {
                startService(alwaysOnService);
            }
        }

        // The script's own onPause handler runs after the service decision, just before the
        // framework's onPause.
        getMomlView().getRoot().runScript("function.root.onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read before the connect-type check so the value is logged on every resume.
        String check = mSharedPreferences.getString("status","");

        Log.d("cgy","onResume ::"+check);

        if(getMomlView().getRoot().runScript("saveVariable.connectType.android").equals("true")) {
            // Returning to the foreground stops the floating service that onPause started.
            stopService(new Intent(MainActivity.this, AlwaysOnTopService.class));
            if (isRunnable) {
                //Check Network
                isConnected();
                if (check.equals("ACC")) {
                    // After one second on the main thread the script switches to tab 1, but only
                    // when "status" was "ACC".
                    Handler delaying = new Handler(Looper.getMainLooper());
                    delaying.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getMomlView().getRoot().runScript("function.root.goTab(1)");
                        }
                    }, 1000);
                }
            }
        }
    }
    /**
     * Posts no toast: it broadcasts the text locally as a "log" message on the usbcomm action,
     * then appends it to usbmsg on the UI thread, so it can be called from any thread.
     */
    public void showToastFromThread(final String sToast) {
            Intent intent = new Intent("com.jalnovex.pointv2.usbcomm");
            intent.putExtra("type", "log");
            intent.putExtra("message", sToast);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                usbmsg.setText(usbmsg.getText() + "\n" + sToast);
                scrollToBottom();
            }
        });
    }


    /**
     * Posting to the scroll view makes the scroll run after the appended text is laid out, so
     * usbmsg's bottom includes the new line.
     */
    private void scrollToBottom(){
        mScrollView.post(new Runnable() {
            public void run() {
                mScrollView.smoothScrollTo(0, usbmsg.getBottom());
            }
        });
    }

    /**
     * In "PC" mode only a connected, enabled Wi-Fi counts; otherwise an active Wi-Fi or mobile
     * network that is connected or connecting is enough.
     */
    private boolean isConnected(){
        final WifiManager wifi = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager connectivityManager = (ConnectivityManager)this.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo activeNetwork= connectivityManager.getActiveNetworkInfo();

        mSharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String type = mSharedPreferences.getString("type","");

        if(type.equals("PC")){
            // Missing Wi-Fi info fails without any dialog, unlike the other failure branches.
            if( null == networkWifi || null == wifi ){
                isRunnable=false;
                return false;
            }else if(networkWifi.isConnected() && wifi.isWifiEnabled()){
                isRunnable=true;
                return true;

            }else{
                // The dialog cannot be cancelled and its only button ends the process, so a failed
                // check leaves the user just that choice.
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
                alertdialogBuilder
                        .setMessage(com.jalnovex.pointm.R.string.network_connect_wifi_fail)
                        .setCancelable(false)
                        .setPositiveButton(com.jalnovex.pointm.R.string.end,new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                System.exit(0);
                            }
                        });

                AlertDialog alert = alertdialogBuilder.create();
                alert.setTitle(com.jalnovex.pointm.R.string.network_connect_title);
                alert.show();

                isRunnable=false;
                return false;
            }
        }else {
            // A null active network means no connection at all and gets the same exit dialog as an
            // unsupported network type.
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnectedOrConnecting()) {
                    isRunnable=true;
                    return true;

                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnectedOrConnecting()) {
                    isRunnable=true;
                    return true;


                } else {
                    AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
                    alertdialogBuilder
                            .setMessage(com.jalnovex.pointm.R.string.network_connect_fail)
                            .setCancelable(false)
                            .setPositiveButton(com.jalnovex.pointm.R.string.end, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    System.exit(0);
                                }
                            });

                    AlertDialog alert = alertdialogBuilder.create();
                    alert.setTitle(com.jalnovex.pointm.R.string.network_connect_title);
                    alert.show();

                    isRunnable=false;
                    return false;
                }
            } else {
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
                alertdialogBuilder
                        .setMessage(com.jalnovex.pointm.R.string.network_connect_fail)
                        .setCancelable(false)
                        .setPositiveButton(com.jalnovex.pointm.R.string.end, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                System.exit(0);
                            }
                        });

                AlertDialog alert = alertdialogBuilder.create();
                alert.setTitle(com.jalnovex.pointm.R.string.network_connect_title);
                alert.show();

                isRunnable=false;
                return false;
            }
        }
    }

    /**
     * Either a granted permission or a plain attach opens the accessory through the
     * AccessoryControl singleton; a detach closes it. Each step is logged through
     * showToastFromThread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            showToastFromThread("onReceive");

            if ("com.jalnovex.pointv2.USB_PERMISSION".equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

                // A missing extra counts as denied because of the false default.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    showToastFromThread("Permission Granted:: "+accessory.getManufacturer() + ", "+accessory.getModel());

                    AccessoryControl.OpenStatus status = AccessoryControl.getInstance().open(accessory);
                    if (status== AccessoryControl.OpenStatus.CONNECTED){
                        showToastFromThread("Connected (onReceive)");
                    } else {
                        showToastFromThread("Error: "+status);
                    }

                }
                else {
                    showToastFromThread("Permission NOT Granted");
                }
            }  else if (UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
                showToastFromThread("Detached");
                AccessoryControl.getInstance().close();
            } else if (UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)) {
                UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);
                showToastFromThread("ACCESSORY_ATTACHED "+accessory.getManufacturer() + ", "+accessory.getModel());

                // An attach opens the accessory straight away without waiting for a permission
                // broadcast.
                AccessoryControl.OpenStatus status = AccessoryControl.getInstance().open(accessory);
                if (status== AccessoryControl.OpenStatus.CONNECTED){
                    showToastFromThread("Connected (onReceive)");
                } else {
                    showToastFromThread("Error: "+status);
                }

            }
        }
    };

    /**
     * Registered in onCreate; acts only when connectType.android is "true", and then shuts the
     * whole app down instead of leaving it running behind a locked screen.
     */
    BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getMomlView().getRoot().runScript("saveVariable.connectType.android").equals("true")) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    Log.d("MOML", "화면 꺼짐");

                    // The receiver unregisters itself and stops the service before finishing every
                    // activity in the task and exiting the process.
                    unregisterReceiver(screenOff);
                    stopService(alwaysOnService);
                    finishAffinity();
                    System.runFinalization();
                    System.exit(0);
                }
            }
        }
    };

    /** Once overlays are allowed, the app goes back to the background it was leaving, so onPause starts the service. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three must hold: the request code matches, overlay permission is now granted, and
        // connectType.android is still "true".
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE && Settings.canDrawOverlays(this)
                && getMomlView().getRoot().runScript("saveVariable.connectType.android").equals("true")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
