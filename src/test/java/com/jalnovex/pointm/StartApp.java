package com.jalnovex.pointm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovex.pointm.component.AlwaysOnTopService;
import com.jalnovex.pointm.stub.AccessoryStandIn;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.stub.CameraStandIn;
import org.fenmevex.moml.stub.VposApp;
import org.fenmevex.moml.stub.WallpaperStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README "Start"): MainActivity against the application stand-in in stubs/appserver,
 * then the script lines of -Dscript=file (one a line) or -Dlines="a;;b", then the app goes to the
 * background and comes back (the popup's lines of -DpopupLines="a;;b" run meanwhile), then the visible
 * texts and target/screen.png. -Doverlays=false takes away the overlay permission. Its name keeps it out
 * of a plain "mvn test"; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {AccessoryStandIn.Usb.class, WallpaperStandIn.class, CameraStandIn.class, CameraStandIn.YuvJpeg.class})
public class StartApp {
    @Test
    public void start() throws Exception {
        // Device storage is there and installs are allowed, as on a device (Robolectric's storage is in a
        // temporary folder).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ShadowSettings.setCanDrawOverlays(!"false".equals(System.getProperty("overlays")));
        // A back camera (0) and a front one (1), which the user allowed the app, and an accelerometer.
        CameraStandIn.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraStandIn.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<MainActivity> controller = StandInApp.start();
        Activity activity = controller.get();
        MOMLUIObject root = MainActivity.momlView.getRoot();
        // The stand-in server's address, for the APK host (apk/ below it).
        root.runScript("userVariable.stub.server = '" + StandInApp.baseUrl() + "'");
        plugInEchoingAccessory(activity);
        boolean loaded = MainActivity.momlView.getMOMLApplicationInfo() != null;
        if (!loaded) System.out.println("No application loaded from " + StandInApp.baseUrl());
        for (String line : scriptLines(System.getProperty("script", ""), System.getProperty("lines", ""))) {
            System.out.println("> " + line);
            System.out.println(line.startsWith(":") ? userAction(line.substring(1).trim().split("\\s+")) : StandInApp.run(root, line));
            // Work the line started in the background, and a second of the app's time, pass.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            answerPaymentApp(activity);
            printStartedActivities();
        }
        if (loaded) leaveAndComeBack(controller);

        View decor = activity.getWindow().getDecorView();
        System.out.println("Texts on screen:");
        printTexts(decor);
        File png = new File("target/screen.png").getAbsoluteFile();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        assertTrue("application not loaded", loaded);
    }

    /** The USB accessory stand-in, plugged in with permission; it sends back what it receives. */
    private static void plugInEchoingAccessory(Activity activity) {
        AccessoryStandIn accessory = new AccessoryStandIn();
        accessory.attach(activity, true);
        StandInApp.idle();
        Thread echo = new Thread(() -> {
            while (true) {
                try {
                    String got = accessory.receive();
                    if (got.isEmpty()) return;
                    accessory.send(got);
                } catch (IOException e) {
                    if (!(e instanceof SocketTimeoutException)) return;
                }
            }
        });
        echo.setDaemon(true);
        echo.start();
    }

    /**
     * What a user or the device does instead of a script line: ":press positive|negative|neutral"
     * presses that button of the dialog shown; ":location LAT LON" is a GPS fix; ":touch X Y [X2 Y2]" is a
     * finger put down at X Y on the screen (as in screen.png), moved to X2 Y2 in ten steps when given, and
     * lifted; ":scan TEXT" holds a QR code of the text up to the cameras for a second; ":tilt X Y" holds the
     * device tilted for a second (accelerometer readings X, Y and 9.8 m/s², 50 a second).
     */
    private static String userAction(String[] words) throws Exception {
        switch (words[0]) {
            case "press":
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || !dialog.isShowing()) return "(no dialog shown)";
                int which = words[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : words[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                dialog.getButton(which).performClick();
                StandInApp.idle();
                return "(pressed " + dialog.getButton(which).getText() + ")";
            case "location":
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                fix.setAccuracy(5);
                fix.setTime(System.currentTimeMillis());
                LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                shadowOf(manager).simulateLocation(fix);
                StandInApp.idle();
                return "(GPS fix " + words[1] + ", " + words[2] + ")";
            case "touch":
                View screen = MainActivity.momlView.getRootView();
                float x = Float.parseFloat(words[1]), y = Float.parseFloat(words[2]);
                float toX = words.length > 4 ? Float.parseFloat(words[3]) : x, toY = words.length > 4 ? Float.parseFloat(words[4]) : y;
                long down = SystemClock.uptimeMillis();
                screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                for (int step = 1; step <= 10 && words.length > 4; step++) {
                    SystemClock.sleep(10);
                    screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
                }
                screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
                StandInApp.idle();
                return "(touched " + x + "," + y + (words.length > 4 ? " to " + toX + "," + toY : "") + ")";
            case "scan":
                // Views with a camera preview get their surfaces first, as the window gives them on a device.
                CameraStandIn.showSurfaces(MainActivity.momlView.getRootView());
                CameraStandIn.lookAtCode(words[1]);
                for (int i = 0; i < 50; i++) {
                    StandInApp.idle();
                    CameraStandIn.sendPreviewFrame();
                    Thread.sleep(20);
                }
                StandInApp.idle();
                return "(QR code " + words[1] + " held up to the cameras)";
            case "tilt":
                SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
                for (int i = 0; i < 50; i++) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                            .setValues(new float[] {Float.parseFloat(words[1]), Float.parseFloat(words[2]), 9.8f}).setTimestamp(i * 20000000L).build());
                    StandInApp.idle();
                }
                return "(tilted " + words[1] + ", " + words[2] + " for a second)";
            default:
                return "(no such action: " + words[0] + ")";
        }
    }

    /** The payment app's stand-in answers what the line asked of it (unpaid: no test sets it to pay). */
    private static void answerPaymentApp(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null && "vpos_app".equals(request.intent.getScheme())) {
            ActivityResult answer = VposApp.answer(request.intent);
            shadowOf(activity).receiveResult(request.intent, answer.getResultCode(), answer.getResultData());
            StandInApp.idle();
        }
    }

    private static void printStartedActivities() {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("(started " + started + ")");
        }
    }

    /**
     * The user leaves the app and comes back, as Android does it. The service MainActivity asks for is
     * created; with popup lines, a tap on the floating button opens the popup, the lines run there, and
     * Home is pressed if the popup is still open. The service ends when MainActivity stops it, on coming
     * back or when the popup's exit finished the app.
     */
    private static void leaveAndComeBack(ActivityController<MainActivity> controller) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("(app to the background)");
        controller.userLeaving().pause().stop();
        StandInApp.idle();
        printStartedActivities();
        Intent asked = shadowOf(app).getNextStartedService();
        ServiceController<AlwaysOnTopService> service = null;
        if (asked == null) {
            System.out.println("Service: not started" + (ShadowToast.getLatestToast() == null ? "" : " (toast: " + ShadowToast.getTextOfLatestToast() + ")"));
        } else {
            service = Robolectric.buildService(AlwaysOnTopService.class, asked).create().startCommand(0, 1);
            StandInApp.waitFor(() -> AlwaysOnTopService.mMomlview.getMOMLApplicationInfo() != null);
            printService(service.get());
            List<String> popupLines = scriptLines("", System.getProperty("popupLines", ""));
            if (!popupLines.isEmpty()) {
                System.out.println("(tap on the floating button)");
                overlay(R.id.tvView).findViewById(R.id.tvView).performClick();
                StandInApp.idle();
                printService(service.get());
                MOMLUIObject popupRoot = AlwaysOnTopService.mMomlview.getRoot();
                for (String line : popupLines) {
                    System.out.println("popup> " + line);
                    System.out.println(StandInApp.run(popupRoot, line));
                    Thread.sleep(300);
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    printStartedActivities();
                }
                printService(service.get());
                View popup = overlay(R.id.momlLayout);
                if (popup.getVisibility() == View.VISIBLE) {
                    System.out.println("Texts in the popup:");
                    printTexts(popup);
                    savePng(popup, "target/popup.png");
                    System.out.println("(Home pressed)");
                    app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                    StandInApp.idle();
                    printService(service.get());
                }
            }
        }
        if (controller.get().isFinishing()) {
            System.out.println("(app finished)");
            controller.destroy();
        } else {
            System.out.println("(app back in front)");
            controller.restart().resume();
        }
        StandInApp.idle();
        if (service != null && shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            System.out.println("Service: stopped");
        }
    }

    /** The overlay window, of the two the service added, that holds the view with that id. */
    private static View overlay(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }

    private static void printService(AlwaysOnTopService service) {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        System.out.println("Service: " + (notification == null ? "not in the foreground" : "in the foreground (notification "
                + shadowOf(service).getLastForegroundNotificationId() + ", channel " + notification.getChannelId() + ")")
                + "; floating button " + (overlay(R.id.tvView).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "; popup " + (overlay(R.id.momlLayout).getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "; popup status: " + AlwaysOnTopService.mMomlview.getRoot().runScript("status.text"));
    }

    private static void savePng(View view, String path) throws IOException {
        File png = new File(path).getAbsoluteFile();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Popup: " + png);
    }

    /** Lines of the file (-Dscript) if given, else of the text split at ";;"; blank lines dropped. */
    private static List<String> scriptLines(String file, String lines) throws Exception {
        List<String> result = new ArrayList<>();
        for (String line : file.isEmpty() ? Arrays.asList(lines.split(";;"))
                : Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) result.add(line.trim());
        }
        return result;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
