package com.jalnovex.pointm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.stub.AppServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * MainActivity started as Android starts it, against the application stand-in in stubs/appserver
 * served on 127.0.0.1.
 */
public final class StandInApp {
    private static String base;

    /** Starts the server once for the whole run. */
    public static synchronized String baseUrl() throws IOException {
        if (base == null) {
            base = new AppServer(new File("stubs/appserver")).start();
        }
        return base;
    }

    /** Points the app's settings at the stand-in, then creates, starts and resumes MainActivity. */
    public static ActivityController<MainActivity> start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.jalnovex.pointm", Context.MODE_PRIVATE).edit()
                .putString("applicationInfoUrl", baseUrl() + "appMgr/point_m/applicationInfo.xml")
                .putString("popupApplicationInfoUrl", baseUrl() + "appMgr/point_m/applicationInfo_popup.xml")
                .commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The application loads on a worker thread and is shown from the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (controller.get().getMomlView().getMOMLApplicationInfo() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
        return controller;
    }

    /** Shows the page at url in view, as a script's page change does, and waits until it is shown. */
    public static void loadPage(MOMLView view, String url) throws InterruptedException {
        Object oldRoot = view.getRootContainer();
        view.loadUrl(url);
        for (int i = 0; i < 1000 && view.getRootContainer() == oldRoot; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        return condition.getAsBoolean();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String run(MOMLUIObject object, String script) {
        String result = object.runScript(script);
        idle();
        return result;
    }
}
