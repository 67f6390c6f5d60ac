/*
 * Runs as a foreground service that keeps two overlay windows above other apps: a small floating
 * bar with two buttons, and a larger popup that hosts a MOMLView loaded from a URL stored in
 * shared preferences. onCreate builds everything in a fixed order: receivers, notification, MOML
 * component registration, window params, inflation, sizing, then adding both windows with the
 * popup hidden. Touching a button toggles which of the two windows is visible, and MOML "root"
 * events and the home key do the same. Both windows can be dragged, and their positions are
 * clamped to the screen using maximums computed lazily from the display metrics.
 */
package com.jalnovex.pointm.component;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.R;
import com.jalnovex.pointm.JalnovexApplication;
import com.jalnovex.pointm.component.list.RecyclerOrderList.RecyclerOrderList;

import java.util.Calendar;

import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;

/**
 * Also acts as the activity proxy that several registered MOML components are handed, so they
 * reach the popup's view through getMomlView.
 */
public class AlwaysOnTopService extends Service implements View.OnClickListener, IMOMLBaseActivityProxy {

    /**
     * Static so that the single MOMLView built in onCreate can be reached outside this instance;
     * it is replaced each time the service is created.
     */
    public static MOMLView mMomlview;
    protected View mFloatingView, mAccPopupView;
    private WindowManager mWindowManager;
    private LayoutInflater mLayoutInflater;
    private ImageView mViewBtn, mAccBtn;
    /**
     * Static layout params and positions outlive a service instance, so a recreated service places
     * its windows where the last drag left them.
     */
    private static WindowManager.LayoutParams mFloatingParams;
    private static WindowManager.LayoutParams mAccParams;
    /**
     * The maximums start at -1, meaning not yet measured; the touch listeners measure them on the
     * first touch-down, once the views have real sizes.
     */
    private static int MAX_X = -1, MAX_Y = -1, PREV_X, PREV_Y, ACC_MAX_X = -1, ACC_MAX_Y = -1, ACC_PREV_X, ACC_PREV_Y;
    /**
     * Raw screen coordinates of the finger at touch-down, the reference point for the drag offsets
     * computed on each move.
     */
    private static float START_X, START_Y, ACC_START_X, ACC_START_Y;
    /**
     * Time between touch-down and touch-up, in milliseconds, which onClick uses to tell a tap from
     * a drag.
     */
    private long clickDuration, accClickDuration;
    private long lastTouchDown, accLastTouchDown;
    private HomeWatcher mHomeWatcher;
    private RelativeLayout momlLayout;

    /**
     * Taps that last 400 ms or longer from down to up are treated as drags and ignored by onClick.
     */
    private int CLICK_ACTION_THRESHOLD = 400;

    private NotificationManager mNotificationManager;
    private Notification mNotification;

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter foreReceiverFilter = new IntentFilter(Intent.ACTION_MANAGE_NETWORK_USAGE);
        // From API 33 a runtime receiver must declare whether it is exported; older releases use
        // the two-argument overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(foreReceiver, foreReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(foreReceiver, foreReceiverFilter);
        }

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(screenOff, screenFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(screenOff, screenFilter);
        }

        // Notification channels exist only from API 26, so the channel and the channel-based
        // builder are created only there; the channel id and name are both the app name.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel;
            String name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            channel = new NotificationChannel(name, name, importance);
            channel.setDescription(name);
            channel.setSound(null, null);

            mNotificationManager.createNotificationChannel(channel);
            mNotification = new Notification.Builder(this, name)
                    .setContentTitle(getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
        }
        // On older releases the manager is never assigned, so a bare Notification is used to
        // satisfy startForeground.
        if(mNotificationManager != null) {
            startForeground(1, mNotification);
        }else{
            startForeground(1, new Notification());
        }

        // The MOMLView is created with the main activity as its context, so that activity must
        // already exist when this service starts.
        mMomlview = new MOMLView(JalnovexApplication.getMainActivity());
        mMomlview.registerObjectComponent(UdpComm.class.getName(), "udpComm", "object", this);
        mMomlview.registerObjectComponent(UsbComm.class.getName(), "usbComm", "object", this);

        mMomlview.registerObjectComponent(TcpComm.class.getName(), "tcpComm", "object", this);
        mMomlview.registerObjectComponent(TcpServerComm.class.getName(), "tcpServerComm", "object", mMomlview);
        mMomlview.registerObjectComponent(TcpClientComm.class.getName(), "tcpClientComm", "object", mMomlview);
        mMomlview.registerObjectComponent(Util.class.getName(), "util", "object", this);

        mMomlview.registerUIComponent(RecyclerOrderList.class.getName(), "ORDERLIST", "WINDOW", mMomlview);

        // 팝업결제 컴포넌트 등록
        mMomlview.registerObjectComponent(PayComp.class.getName(), "PayComp", "object", mMomlview);

        // Handles events from the MOML "root" object: "close" and "popupInvisible" hide the popup
        // and show the bar, "popupVisible" does the reverse, and "exit" finishes the main
        // activity's task; every event is then passed on to the default handler.
        mMomlview.addUIObjectHandler("root", new DefaultUIObjectHandler() {
            @Override
            public String onEvent(MOMLUIObject momlObject, String eventName, String... parameters) {
                if (eventName.equals("close") || eventName.equals("popupInvisible")) {
                    // Either view may still be null if an event arrives before inflation later in
                    // onCreate, so the swap happens only once both exist.
                    if(mAccPopupView != null && mFloatingView != null){
                        mAccPopupView.setVisibility(View.GONE);
                        mFloatingView.setVisibility(View.VISIBLE);
                    }
                } else if (eventName.equals("exit")) {
                    if(MainActivity.mainActivity != null)
                        ActivityCompat.finishAffinity(MainActivity.mainActivity);
                } else if (eventName.equals("popupVisible")){
                    if(mAccPopupView != null && mFloatingView != null) {
                        mAccPopupView.setVisibility(View.VISIBLE);
                        mFloatingView.setVisibility(View.GONE);
                    }
                }
                return super.onEvent(momlObject, eventName, parameters);
            }
        });

        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26, and TYPE_SYSTEM_ALERT is
        // used below that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The floating bar is not focusable, so keys and input still go to the app underneath.
            mFloatingParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // The popup omits FLAG_NOT_FOCUSABLE so the MOML content inside it can take focus and
            // keyboard input.
            mAccParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

        } else {
            mFloatingParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            mAccParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }

        mLayoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Both layouts are inflated without a parent because they are attached directly to the
        // window manager below.
        mFloatingView = mLayoutInflater.inflate(R.layout.popup_view, null);
        mAccPopupView = mLayoutInflater.inflate(R.layout.moml_view, null);


        momlLayout = mAccPopupView.findViewById(R.id.momlLayout);
        // The MOML application URL comes from shared preferences, with a built-in default when no
        // value has been stored.
        mMomlview.loadApplication(getSharedPreferences("com.jalnovex.pointm", Context.MODE_PRIVATE).getString("popupApplicationInfoUrl", "https://ca.vendor.example/appMgr/point_m/applicationInfo_popup.xml"));

        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        Log.d("cgy1", "width : " + metrics.widthPixels);
        Log.d("cgy1", "height : " + metrics.heightPixels);

        // The popup's content area is the screen minus 200 px wide and 100 px high; on a 1080x1920
        // display that gives 880x1820.
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(metrics.widthPixels -200, metrics.heightPixels-100);
        momlLayout.setLayoutParams(mLayoutParams);
        momlLayout.addView(mMomlview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);


        mViewBtn = mFloatingView.findViewById(R.id.tvView);
        mAccBtn = mFloatingView.findViewById(R.id.tvAcc);

        // The same drag listener serves both buttons and the bar itself, so dragging from any of
        // them moves the whole bar.
        mViewBtn.setOnTouchListener(mViewTouchListener);
        mAccBtn.setOnTouchListener(mViewTouchListener);
        mFloatingView.setOnTouchListener(mViewTouchListener);
        mAccPopupView.setOnTouchListener(mAccViewTouchListener);

        // With TOP|LEFT gravity, x and y are offsets from the top-left corner, which the clamping
        // code relies on.
        mAccParams.gravity = Gravity.TOP | Gravity.LEFT;
        mAccParams.x = ACC_PREV_X;
        mAccParams.y = ACC_PREV_Y;

        mFloatingParams.gravity = Gravity.TOP | Gravity.LEFT;
        mFloatingParams.x = PREV_X;
        mFloatingParams.y = PREV_Y;

        // Both windows are added and then the popup is hidden, so only the floating bar shows at
        // start.
        mWindowManager.addView(mFloatingView, mFloatingParams);
        mWindowManager.addView(mAccPopupView, mAccParams);
        mAccPopupView.setVisibility(View.GONE);

        mViewBtn.setOnClickListener(this);
        mAccBtn.setOnClickListener(this);
        // Pressing or long-pressing home while the popup is visible sends the MOML view to its
        // home script and collapses back to the floating bar.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed()
            {
                if(mAccPopupView.getVisibility() == View.VISIBLE){
                    mMomlview.getRoot().runScript("function.root.goHome");
                    mAccPopupView.setVisibility(View.GONE);
                    mFloatingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onHomeLongPressed() {
                if(mAccPopupView.getVisibility() == View.VISIBLE){
                    mMomlview.getRoot().runScript("function.root.goHome");
                    mAccPopupView.setVisibility(View.GONE);
                    mFloatingView.setVisibility(View.VISIBLE);
                }
            }
        });
        mHomeWatcher.startWatch();
    }

    /**
     * Computes the largest x and y that keep the whole bar on screen; this needs the view's
     * measured size, which is 0 before layout.
     */
    private void setMaxPosition() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        MAX_X = metrics.widthPixels - mFloatingView.getWidth();
        MAX_Y = metrics.heightPixels - mFloatingView.getHeight();
    }

    /**
     * Clamps the bar's position into 0..MAX; with width 1080 and a 200 px bar, MAX_X is 880, so
     * x=950 becomes 880 and x=-30 becomes 0.
     */
    private void optimizePosition() {
        if (mFloatingParams.x > MAX_X) {
            mFloatingParams.x = MAX_X;
        }
        if (mFloatingParams.y > MAX_Y) {
            mFloatingParams.y = MAX_Y;
        }
        if (mFloatingParams.x < 0) {
            mFloatingParams.x = 0;
        }
        if (mFloatingParams.y < 0) {
            mFloatingParams.y = 0;
        }
    }

    /**
     * Same calculation as setMaxPosition, but for the popup window.
     */
    private void setAccMaxPosition() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        if (mAccPopupView != null) {
            ACC_MAX_X = metrics.widthPixels - mAccPopupView.getWidth();
            ACC_MAX_Y = metrics.heightPixels -  mAccPopupView.getHeight();
        }
    }

    /**
     * Clamps the popup's position in the same way as optimizePosition does for the bar.
     */
    private void accOptimizePosition() {
        if (mAccPopupView != null) {
            if (mAccParams.x > ACC_MAX_X) {
                mAccParams.x = ACC_MAX_X;
            }
            if ( mAccParams.y > ACC_MAX_Y) {
                mAccParams.y =  ACC_MAX_Y;
            }
            if ( mAccParams.x < 0) {
                mAccParams.x = 0;
            }
            if ( mAccParams.y < 0) {
                mAccParams.y = 0;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * After rotation or another display change the screen size differs, so both maximums are
     * recomputed and both windows re-clamped and relaid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setMaxPosition();
        optimizePosition();
        mWindowManager.updateViewLayout(mFloatingView, mFloatingParams);

        setAccMaxPosition();
        accOptimizePosition();
        mWindowManager.updateViewLayout(mAccPopupView, mAccParams);
    }

    /**
     * Unregisters both receivers, removes the overlay windows and stops the home watcher before
     * the foreground notification is dropped.
     */
    @Override
    public void onDestroy() {
        if(screenOff != null) {
            unregisterReceiver(screenOff);
        }

        if(foreReceiver != null) {
            unregisterReceiver(foreReceiver);
        }

        if (mWindowManager != null) {
            if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
            if (mAccPopupView != null) mWindowManager.removeView(mAccPopupView);
        }

        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
        super.onDestroy();
        stopForeground(true);
    }

    /**
     * Drags the popup window; it follows the same steps as mViewTouchListener but uses the ACC_
     * fields and mAccParams.
     */
    private View.OnTouchListener mAccViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // Measures the maximums lazily on the first touch, once the popup has been
                    // laid out.
                    if (ACC_MAX_X == -1)
                        setAccMaxPosition();

                    ACC_START_X = event.getRawX();
                    ACC_START_Y = event.getRawY();
                    ACC_PREV_X = mAccParams.x;
                    ACC_PREV_Y = mAccParams.y;

                    accLastTouchDown = Calendar.getInstance().getTimeInMillis();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // The new position is the position at touch-down plus the finger's total
                    // travel, so rounding errors do not build up over many moves.
                    int x = (int) (event.getRawX() - ACC_START_X);
                    int y = (int) (event.getRawY() - ACC_START_Y);
                    mAccParams.x = ACC_PREV_X + x;
                    mAccParams.y = ACC_PREV_Y + y;
                    accOptimizePosition();
                    mWindowManager.updateViewLayout(mAccPopupView, mAccParams);
                    break;

                case MotionEvent.ACTION_UP:

                    // Recorded for the popup but not read by onClick.
                    accClickDuration = Calendar.getInstance().getTimeInMillis() - accLastTouchDown ;
                    break;

                // Any other action is consumed here.
                default:
                    return true;
            }
            // Returning false for down, move and up lets the view go on handling the touch, so
            // click listeners still fire after a short touch.
            return false;
        }
    };

    /**
     * Drags the floating bar: touch-down stores the finger and window origins, each move sets
     * position = origin + offset and clamps it, and touch-up records the duration for onClick.
     */
    private View.OnTouchListener mViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (MAX_X == -1)
                        setMaxPosition();

                    START_X = event.getRawX();
                    START_Y = event.getRawY();
                    PREV_X = mFloatingParams.x;
                    PREV_Y = mFloatingParams.y;

                    lastTouchDown = Calendar.getInstance().getTimeInMillis();

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: touch-down at rawX 500 with params.x 100, then a move to rawX 560,
                    // gives an offset of 60 and a new x of 160 before clamping.
                    int x = (int) (event.getRawX() - START_X);
                    int y = (int) (event.getRawY() - START_Y);
                    mFloatingParams.x = PREV_X + x;
                    mFloatingParams.y = PREV_Y + y;
                    optimizePosition();
                    mWindowManager.updateViewLayout(mFloatingView, mFloatingParams);
                    break;

                case MotionEvent.ACTION_UP:
                    // Set before the view performs its click on touch-up, so onClick sees this
                    // gesture's duration.
                    clickDuration = Calendar.getInstance().getTimeInMillis() - lastTouchDown ;

                    break;

                default:
                    return true;
            }
            return false;
        }
    };

    /**
     * When the MOML variable connectType.android is "true", turning the screen off shuts the app
     * down.
     */
    BroadcastReceiver screenOff = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (mMomlview.getRoot().runScript("saveVariable.connectType.android").equals("true")) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    android.util.Log.d("MOML", "화면 꺼짐");

                    // After a 300 ms delay the receiver unregisters itself, finishes the main
                    // activity's task and ends the process with System.exit.
                    android.os.Handler handler = new android.os.Handler();
                    handler.postDelayed(new Runnable() {
                        @Override public void run() {
                            unregisterReceiver(screenOff);

                            if(MainActivity.mainActivity != null)
                                ActivityCompat.finishAffinity(MainActivity.mainActivity);

                            System.runFinalization();
                            System.exit(0);
                        }
                    }, 300);
                }
            }
        }
    };

    /**
     * Only logs the broadcast it receives.
     */
    BroadcastReceiver foreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,  Intent intent) {
            android.util.Log.d("MOML", "ForeGround  ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
        }
    };

    /**
     * Toggles between the bar and the popup; opening from tvAcc runs goTab(1) and opening from
     * tvView runs goHome before the popup is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvAcc:
                // Only taps shorter than CLICK_ACTION_THRESHOLD act, so releasing a drag does not
                // toggle the windows; both buttons check the bar's clickDuration.
                if (clickDuration < CLICK_ACTION_THRESHOLD && mMomlview != null ) {
                    if(mAccPopupView != null) {
                        if(mAccPopupView.getVisibility() == View.GONE){
                            mMomlview.getRoot().runScript("function.root.goTab(1)");
                            mAccPopupView.setVisibility(View.VISIBLE);
                            mFloatingView.setVisibility(View.GONE);
                        }else{
                            mAccPopupView.setVisibility(View.GONE);
                            mFloatingView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.tvView:
                if (clickDuration < CLICK_ACTION_THRESHOLD && mMomlview != null ) {
                    if(mAccPopupView != null) {
                        if (mAccPopupView.getVisibility() == View.GONE) {
                            mMomlview.getRoot().runScript("function.root.goHome");
                            mAccPopupView.setVisibility(View.VISIBLE);
                            mFloatingView.setVisibility(View.GONE);
                        } else {
                            mAccPopupView.setVisibility(View.GONE);
                            mFloatingView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
        }
    }

    /** The components registered with this service reach the popup's view through it. */
    @Override
    public MOMLView getMomlView() {
        return mMomlview;
    }
}
