package com.jalnovex.pointm.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.StandInApp;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.stub.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** AutoUpdateApp as MainActivity registers it, downloading from the APK host stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateAppTest {
    @Rule
    public TemporaryFolder hostFiles = new TemporaryFolder();
    private final byte[] apk = "PK\u0003\u0004 point m 1.2.0".getBytes();
    private AppServer host;
    private String hostUrl;
    private MainActivity activity;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        Files.write(hostFiles.newFile("pointm.apk").toPath(), apk);
        host = new AppServer(hostFiles.getRoot());
        hostUrl = host.start();
        activity = StandInApp.start().get();
        root = activity.getMomlView().getRoot();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void stop() {
        host.stop();
    }

    private void update(String fileName) {
        StandInApp.run(root, "AutoUpdateApp.updateApplication('" + hostUrl + "', '" + fileName + "', 'com.jalnovex.pointm', 'old.apk', 'function.show')");
    }

    private String result() {
        return StandInApp.run(root, "result.text");
    }

    private File downloaded(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), "Download/" + fileName);
    }

    @Test
    public void updateHandsTheInstallerOnlyTheApkItDownloaded() throws Exception {
        // The host has no such file (404): only the start is reported, nothing is saved or installed.
        update("missing.apk");
        assertTrue(StandInApp.waitFor(() -> "0 0 ".equals(result())));
        Thread.sleep(300);
        StandInApp.idle();
        assertEquals("0 0 ", result());
        assertFalse(downloaded("missing.apk").exists());

        StandInApp.run(root, "result.text = ''");
        update("pointm.apk");
        assertTrue(StandInApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.jalnovex.pointm.provider/download/pointm.apk"), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(downloaded("pointm.apk").toPath()));
        assertEquals("100 100 ", result());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutStorageOrInstallPermissionNothingIsDownloaded() throws Exception {
        // No storage to save to: only the start is reported.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        update("pointm.apk");
        assertTrue(StandInApp.waitFor(() -> "0 0 ".equals(result())));

        // Installing from this app is not allowed: the user is sent to the setting instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        update("pointm.apk");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.intent.getAction());
        assertEquals(AutoUpdateApp.AUTOUPDATEAPP_RESULT_CODE, request.requestCode);

        Thread.sleep(300);
        StandInApp.idle();
        assertEquals("0 0 ", result());
        assertFalse(downloaded("pointm.apk").exists());
    }
}
