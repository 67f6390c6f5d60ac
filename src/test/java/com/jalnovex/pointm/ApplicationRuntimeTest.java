/*
 * Robolectric tests that drive MainActivity through StandInApp and check the MOML runtime end to
 * end. They cover a data source fetched over HTTP and refreshed with new params, a theme reload
 * that rebuilds the page, and the application object's disable, enable, close and stop calls. They
 * also check key and leave-hint delivery to the root's handler, and an orientation forced by a
 * loaded application. start() opens a fresh activity before each test, and stop() shuts the
 * AppServer that serves the test resources.
 */
package com.jalnovex.pointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.fenmevex.moml.component.DefaultUIObjectHandler;
import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.stub.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Data sources, themes, orientations, the application's tasks, keys and leaving, in the stand-in application as MainActivity loads it. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationRuntimeTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MOMLView view;
    /**
     * Serves src/test/resources/moml; a test starts it only when it needs its base URL, and it is
     * stopped after each test.
     */
    private AppServer pages;

    @Before
    public void start() throws Exception {
        controller = StandInApp.start();
        activity = controller.get();
        view = activity.getMomlView();
        pages = new AppServer(new File("src/test/resources/moml"));
    }

    @After
    public void stop() {
        pages.stop();
    }

    /**
     * The native view inside the control with that id, cast to TextView, so it only works for text
     * controls.
     */
    private TextView textView(String id) {
        return (TextView) ((ControlHost) view.findUIObject(id).getFrameLayout()).getCtrlView();
    }

    /**
     * Runs script in the root object's scope and returns its result as text.
     */
    private String run(String script) {
        return StandInApp.run(view.getRoot(), script);
    }

    @Test
    public void dataSourceValueIsShownThroughXPathAndReadAgainWithItsParamsOnRefresh() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the page URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // /menu answers with two items and echoes the query string into the first name, so the
            // shown text proves which params were sent; any other path serves the data source
            // page.
            byte[] body = exchange.getRequestURI().getPath().equals("/menu")
                    ? ("<menu><item><name>dish " + exchange.getRequestURI().getQuery() + "</name></item><item/></menu>").getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(new File("src/test/resources/moml/datasource.xml").toPath());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            StandInApp.loadPage(view, "http://127.0.0.1:" + server.getAddress().getPort() + "/datasource.xml");
            // The param's script gives "", so its default is sent.
            assertTrue(StandInApp.waitFor(() -> textView("dish").getText().toString().equals("dish page=1 of 2")));

            // Changing the variable the param's script reads and then refreshing must fetch again
            // with the new value, giving page=two.
            run("userVariable.page = 'two'; menu.refresh()");
            assertTrue(textView("dish").getText().toString(), StandInApp.waitFor(() -> textView("dish").getText().toString().equals("dish page=two of 2")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void themeGivesDefaultsAndAReloadShowsThePageAgainWithTheNewOne() throws Exception {
        // The stand-in's theme makes labels black; the page's own values win.
        assertEquals(0xFF000000, textView("status").getCurrentTextColor());
        run("status.text = 'changed'");
        // Kept so the test can tell when the reload has happened, since the theme swap builds a
        // new root container.
        Object oldRoot = view.getRootContainer();

        view.loadTheme(pages.start() + "theme.xml");
        assertTrue(StandInApp.waitFor(() -> view.getRootContainer() != oldRoot));
        // Red shows the new theme applied; the text is back to "loaded", so the page was rebuilt,
        // not only restyled.
        assertEquals(0xFFFF0000, textView("status").getCurrentTextColor());
        assertEquals("loaded", textView("status").getText().toString());
    }

    @Test
    public void disabledApplicationTakesNoTouchesAndCloseAndStopEndIt() throws Exception {
        // While the application is disabled the tap must not reach the button, so status keeps its
        // first text.
        run("application.disable()");
        assertFalse(view.isEnabled());
        tap("home");
        assertEquals("loaded", run("status.text"));

        run("application.enable()");
        tap("home");
        assertEquals("home", run("status.text"));

        final MOMLUIObject[] destroyed = new MOMLUIObject[1];
        // Records the status control when it is destroyed as the application closes.
        view.addUIObjectHandler("status", new DefaultUIObjectHandler() {
            @Override
            public boolean onDestroy(MOMLUIObject object) {
                destroyed[0] = object;
                return false;
            }
        });
        run("application.close()");
        assertTrue(destroyed[0] != null);
        assertNull(view.findUIObject("status"));
        // Close tears down the page's objects but leaves a root and a running activity; only stop
        // finishes the activity.
        assertEquals("root", view.getRootContainer().id);
        assertFalse(activity.isFinishing());

        run("application.stop()");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyPressesAndLeavingReachTheRootsHandlers() throws Exception {
        final List<String> events = new ArrayList<>();
        view.addUIObjectHandler("root", new DefaultUIObjectHandler() {
            @Override
            public String onEvent(MOMLUIObject object, String eventName, String... params) {
                events.add(eventName + Arrays.toString(params));
                // Consumes only key-down of code 66 (ENTER), so only that press is reported as
                // handled.
                return eventName.equals("onKeyDown") && params[0].equals("66") ? "true" : null;
            }
        });
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        // A (code 29) reaches the handler but is not consumed, and the ENTER key-up is never
        // logged, so only key-down events arrive as onKeyDown.
        assertFalse(view.relayKeyEvent(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertFalse(view.relayKeyEvent(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
        // userLeaving triggers the activity's leave hint, which must arrive as onUserLeaveHint
        // with no params.
        controller.userLeaving();
        assertEquals("[onKeyDown[66], onKeyDown[29], onUserLeaveHint[]]", events.toString());
    }

    @Test
    public void applicationThatAllowsOnlyLandscapeTurnsThePortraitActivity() throws Exception {
        view.loadApplication(pages.start() + "orientation.xml");
        assertTrue(StandInApp.waitFor(() -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    }

    private void tap(String id) {
        View button = ((ControlHost) view.findUIObject(id).getFrameLayout()).getCtrlView();
        int[] at = new int[2];
        int[] origin = new int[2];
        button.getLocationInWindow(at);
        view.getLocationInWindow(origin);
        // The button's centre in the MOML view's own coordinates: its window position minus the
        // view's window origin, because the events are dispatched to the view itself.
        float x = at[0] - origin[0] + button.getWidth() / 2f;
        float y = at[1] - origin[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Called so the tap's effects have settled before the caller checks them.
        StandInApp.idle();
    }
}
