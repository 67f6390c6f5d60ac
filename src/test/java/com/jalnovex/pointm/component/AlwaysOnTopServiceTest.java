/*
 * Checks the overlay service that MainActivity starts when it is paused, along with the popup page
 * that the service hosts. Each test starts the app, sets a saved variable on the main page and
 * grants overlay permission. It then either pauses the activity itself or calls leave(). leave()
 * builds the service from the intent the pause produced and waits until the service's static
 * mMomlview has loaded its application. Tests then drive and read the popup through scripts on
 * that shared view, and stop() destroys the service only if one was built.
 */
package com.jalnovex.pointm.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.R;
import com.jalnovex.pointm.StandInApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** AlwaysOnTopService as MainActivity starts it when the app goes to the background, with the popup stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlwaysOnTopServiceTest {
    /**
     * The shadow of this application records started and stopped services, and the window manager
     * that the tests inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set only by leave(), so it stays null in tests that never leave, and stop() skips it.
     */
    private ServiceController<AlwaysOnTopService> service;

    @Before
    public void start() throws Exception {
        controller = StandInApp.start();
        activity = controller.get();
        StandInApp.run(activity.getMomlView().getRoot(), "saveVariable.connectType.android = 'true'");
        // Granted by default so that pausing starts the service; the permission test revokes it
        // before its pause.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stop() {
        if (service != null) service.destroy();
    }

    /** Leaves the app as the user does; the service it asks for is created as Android creates it. */
    private AlwaysOnTopService leave() throws Exception {
        // The pause is what asks for the service; getNextStartedService then removes that intent
        // from the shadow's queue.
        controller.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlwaysOnTopService.class.getName(), started.getComponent().getClassName());
        // Built from the exact intent the activity sent; create() runs only onCreate.
        service = Robolectric.buildService(AlwaysOnTopService.class, started).create();
        // mMomlview is static, so the popup's application info is polled until the service has
        // finished loading its page.
        assertTrue(StandInApp.waitFor(() -> AlwaysOnTopService.mMomlview.getMOMLApplicationInfo() != null));
        return service.get();
    }

    private String popup(String script) {
        return StandInApp.run(AlwaysOnTopService.mMomlview.getRoot(), script);
    }

    /** Waits until the condition holds, letting the app's time pass too (callbacks may be delayed). */
    private static boolean passes(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each sleeping 10 ms of real time and advancing the main looper 10
        // ms, so about 5 s of each; the condition is evaluated once more after the loop so the
        // result reflects the last state.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    private static void assertShown(AlwaysOnTopService s, boolean popupShown) {
        // The floating button and the popup are opposites: exactly one of them is VISIBLE and the
        // other is GONE.
        assertEquals(popupShown ? View.GONE : View.VISIBLE, s.mFloatingView.getVisibility());
        assertEquals(popupShown ? View.VISIBLE : View.GONE, s.mAccPopupView.getVisibility());
    }

    @Test
    public void leavingStartsTheServiceInTheForegroundWithTheFloatingButton() throws Exception {
        AlwaysOnTopService s = leave();
        assertEquals(1, shadowOf(s).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_name), shadowOf(s).getLastForegroundNotification().getChannelId());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Both views are added to the window manager when the service starts, even though the
        // popup starts out GONE.
        assertTrue(windows.getViews().contains(s.mFloatingView) && windows.getViews().contains(s.mAccPopupView));
        assertShown(s, false);
        assertEquals("popup (stand-in)", popup("status.text"));
    }

    @Test
    public void tapsOpenThePopupApplicationAndItsRootEventsCloseItOrEndTheApp() throws Exception {
        AlwaysOnTopService s = leave();
        // tvAcc opens the popup on "tab 1", while tvView opens it on "home".
        s.mFloatingView.findViewById(R.id.tvAcc).performClick();
        assertShown(s, true);
        assertEquals("tab 1", popup("status.text"));
        popup("root.fireEvent('close')");
        assertShown(s, false);

        s.mFloatingView.findViewById(R.id.tvView).performClick();
        assertShown(s, true);
        assertEquals("home", popup("status.text"));
        popup("root.fireEvent('popupInvisible')");
        assertShown(s, false);
        popup("root.fireEvent('popupVisible')");
        assertShown(s, true);
        popup("root.fireEvent('exit')");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeAndLongHomeGoHomeAndCollapseThePopup() throws Exception {
        AlwaysOnTopService s = leave();
        // "homekey" is the Home press and "recentapps" the long press; each round first shows the
        // popup and clears the status, so reading "home" proves the broadcast set it.
        for (String reason : new String[] {"homekey", "recentapps"}) {
            popup("root.fireEvent('popupVisible')");
            popup("status.text = ''");
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
            // Lets the broadcast be delivered before its effect is read.
            StandInApp.idle();
            assertEquals("home", popup("status.text"));
            assertShown(s, false);
        }
    }

    @Test
    public void comingBackStopsTheService() throws Exception {
        leave();
        // Returning to the foreground stops the service that leave() started.
        controller.resume();
        assertEquals(AlwaysOnTopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayPermissionTheToastShowsAndTheSettingIsAskedForThenTheAppLeavesOnceGranted() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        controller.pause();
        // Without permission no service is started; the toast and the settings request take its
        // place.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.overlay_permission_fail_msg), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, request.requestCode);

        // Granted in the settings screen: the app goes back to the home screen, so the service starts.
        ShadowSettings.setCanDrawOverlays(true);
        // Consumes the settings intent, which is still queued among started activities, so the
        // next read sees only what the result triggers.
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // With permission now granted, the canceled result from settings sends the app to the home
        // screen.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void componentsOwnedByTheServiceWorkInThePopup() throws Exception {
        leave();
        // tcpComm: a peer on 127.0.0.1 sends a line and gets the popup's reply on the same socket.
        int port;
        // The port is found by binding port 0 and closing the socket at once, so the popup's
        // server can bind it next.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        popup("tcpComm.start('" + port + "', 'function.keep')");
        Socket peer = null;
        // Up to 100 attempts 20 ms apart, because the popup's server binds in the background.
        for (int i = 0; i < 100 && peer == null; i++) {
            try {
                peer = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(20);
            }
        }
        try (Socket client = peer) {
            client.getOutputStream().write("order 7\n".getBytes());
            assertTrue(passes(() -> "order 7;".equals(popup("result.text"))));
            // userVariable.tcp.client was kept by function.keep when "order 7" arrived, so the
            // reply goes back on that same socket.
            popup("tcpComm.sendMsg(userVariable.tcp.client, 'ok')");
            assertEquals("ok", new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
        } finally {
            // In finally so the port is released even when an assertion fails.
            popup("tcpComm.stop()");
        }

        // usbComm: log lines reach the popup's function; util asks for the overlay setting from the main activity.
        popup("usbComm.setLogFunc('function.show')");
        activity.showToastFromThread("logged");
        assertTrue(passes(() -> "logged  ".equals(popup("result.text"))));
        ShadowSettings.setCanDrawOverlays(false);
        // The popup's util reports the revoked permission and asks for it through the main
        // activity, using its request code.
        assertEquals("false", popup("util.canDrawOverlays()"));
        assertEquals(MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void theUpdateGoesOnOnceInstallsAreAllowed() throws Exception {
        // The host lacks the file, so the resumed update reports its start only and installs nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Installs are refused first, so the update only starts the settings request with
        // AUTOUPDATEAPP_RESULT_CODE.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        StandInApp.run(activity.getMomlView().getRoot(), "AutoUpdateApp.updateApplication('" + StandInApp.baseUrl() + "', 'missing.apk', 'com.jalnovex.pointm', 'old.apk', 'function.tally')");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AutoUpdateApp.AUTOUPDATEAPP_RESULT_CODE, request.requestCode);

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // The result arrives with installs now allowed, which lets the update go on.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        // function.tally gets only "0;" because the host has no such file.
        assertTrue(passes(() -> "0;".equals(StandInApp.run(activity.getMomlView().getRoot(), "result.text"))));
        // The wait followed by a second check proves no later callback appends to "0;".
        Thread.sleep(300);
        assertEquals("0;", StandInApp.run(activity.getMomlView().getRoot(), "result.text"));
    }
}
