package com.jalnovex.pointm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity activity = StandInApp.start().get();
        MOMLUIObject root = MainActivity.momlView.getRoot();
        boolean loaded = MainActivity.momlView.getMOMLApplicationInfo() != null;
        if (!loaded) System.out.println("No application loaded from " + StandInApp.baseUrl());
        for (String line : scriptLines()) {
            System.out.println("> " + line);
            System.out.println(StandInApp.run(root, line));
            // Work the line started in the background, and a second of the app's time, pass.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
