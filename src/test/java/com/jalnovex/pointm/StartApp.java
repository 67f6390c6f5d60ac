package com.jalnovex.pointm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnovex.pointm.stub.AccessoryStandIn;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.stub.VposApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
 * then the script lines of -Dscript=file (one a line) or -Dlines="a;;b", then the visible texts and
 * target/screen.png. Its name keeps it out of a plain "mvn test"; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AccessoryStandIn.Usb.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Device storage is there and installs are allowed, as on a device (Robolectric's storage is in a
        // temporary folder).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Activity activity = StandInApp.start().get();
        MOMLUIObject root = MainActivity.momlView.getRoot();
        // The stand-in server's address, for the APK host (apk/ below it).
        root.runScript("userVariable.stub.server = '" + StandInApp.baseUrl() + "'");
        plugInEchoingAccessory(activity);
        boolean loaded = MainActivity.momlView.getMOMLApplicationInfo() != null;
        if (!loaded) System.out.println("No application loaded from " + StandInApp.baseUrl());
        for (String line : scriptLines()) {
            System.out.println("> " + line);
            System.out.println(StandInApp.run(root, line));
            // Work the line started in the background, and a second of the app's time, pass.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            answerPaymentApp(activity);
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                System.out.println("(started " + started + ")");
            }
        }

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

    /** The payment app's stand-in answers what the line asked of it (unpaid: no test sets it to pay). */
    private static void answerPaymentApp(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request != null && "vpos_app".equals(request.intent.getScheme())) {
            ActivityResult answer = VposApp.answer(request.intent);
            shadowOf(activity).receiveResult(request.intent, answer.getResultCode(), answer.getResultData());
            StandInApp.idle();
        }
    }

    /** Lines of -Dscript (a file), else of -Dlines split at ";;"; blank lines dropped. */
    private static List<String> scriptLines() throws Exception {
        String file = System.getProperty("script", "");
        List<String> result = new ArrayList<>();
        for (String line : file.isEmpty() ? Arrays.asList(System.getProperty("lines", "").split(";;"))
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
