package com.jalnovex.pointm;

import static com.jalnovex.pointm.MainActivityTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.HttpResponseCache;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnovex.pointm.component.Util;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** util's jobs, called from the stand-in page's scripts as MainActivity registers the component. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest {
    /**
     * The MainActivity started for the current test; set again before every test.
     */
    private MainActivity activity;
    /**
     * Root object of the loaded page; scripts run on it, so ids such as status, title or buttons
     * resolve from here.
     */
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        activity = StandInApp.start().get();
        root = activity.getMomlView().getRoot();
        // Clears what startup logged, so that logged(...) checks in the tests see only entries
        // written during the test itself.
        ShadowLog.clear();
    }

    /** Picasso installs an HTTP cache as the JVM's ResponseCache, which would outlive this test. */
    @After
    public void stop() throws Exception {
        // getInstalled() is null when the test downloaded nothing, and then there is nothing to
        // close.
        if (HttpResponseCache.getInstalled() != null) HttpResponseCache.getInstalled().close();
    }

    /**
     * Runs one script line on the page root and returns its result as text, so numbers and
     * booleans are compared as strings such as "1" or "false".
     */
    private String run(String script) {
        return StandInApp.run(root, script);
    }

    /**
     * The Android view behind the control with that id, for checks on its size and children.
     */
    private View frame(String id) {
        return (View) activity.getMomlView().findUIObject(id).getFrameLayout();
    }

    @Test
    public void formatsPhoneNumbersForTheDeviceCountry() {
        // Ten digits come back grouped as (212) 555-1234 by both entry points; text that is not a
        // number comes back unchanged.
        assertEquals("(212) 555-1234", run("util.printPhone('2125551234')"));
        assertEquals("(212) 555-1234", run("util.formatPhoneNumber('2125551234')"));
        assertEquals("no number", run("util.formatPhoneNumber('no number')"));
    }

    @Test
    public void readsTheWifiAddressAndName() throws Exception {
        // With no connection info set, the address is an empty string.
        assertEquals("", run("util.getAddressIP()"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setInetAddress(InetAddress.getByName("192.168.10.7"));
        shadow.setSSID("KioskNet");
        shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        assertEquals("192.168.10.7", run("util.getAddressIP()"));
        // The SSID keeps the surrounding quotes that WifiInfo reports.
        assertEquals("\"KioskNet\"", run("util.getWiFiSSID()"));
    }

    /** Two images from the stand-in server on 127.0.0.1 are saved to the cache; the page hears once the last is saved. */
    @Test
    public void downloadsImagesThenCallsThePageBack() throws Exception {
        // The iname parameter of each URL gives the name of the saved file, as the expected paths
        // a.jpg and b.jpg show.
        String base = StandInApp.baseUrl() + "appMgr/point_m/images/";
        String dir = activity.getExternalCacheDir().getPath() + "/shopimages/";
        // URLs are joined by a backtick, and the result lists the target paths the same way, each
        // followed by a backtick: two URLs give "dir/a.jpg`dir/b.jpg`".
        assertEquals(dir + "a.jpg`" + dir + "b.jpg`",
                run("util.downloadImages('" + base + "dot.png?n=1&iname=a.jpg`" + base + "dot.png?n=2&iname=b.jpg')"));
        assertTrue(downloaded());
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            byte[] jpeg = Files.readAllBytes(new File(dir + name).toPath());
            // 0xFF 0xD8 begins every JPEG file, so the PNG that was served is stored re-encoded as
            // JPEG.
            assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
        }
    }

    @Test
    public void aFailedImageStillEndsTheDownload() throws Exception {
        String base = StandInApp.baseUrl() + "appMgr/point_m/images/";
        String dir = activity.getExternalCacheDir().getPath() + "/shopimages/";
        // The second URL names none.png; the test expects no d.jpg from it, yet the page must
        // still be told the download ended.
        run("util.downloadImages('" + base + "dot.png?n=3&iname=c.jpg`" + base + "none.png?n=4&iname=d.jpg')");
        assertTrue(downloaded());
        assertTrue(new File(dir + "c.jpg").length() > 0);
        assertFalse(new File(dir + "d.jpg").exists());
    }

    /** Picasso batches its results on a delay, so the app's clock moves on while it waits. */
    private boolean downloaded() throws InterruptedException {
        // At most 100 rounds. Each round sleeps 20 ms of real time for background threads and
        // moves the main looper on by 100 ms, so the wait lasts about 2 s of real time and 10 s of
        // the app's time.
        for (int i = 0; i < 100 && !"images downloaded".equals(run("status.text")); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // Checked once more, so a status that arrives during the last round still counts.
        return "images downloaded".equals(run("status.text"));
    }

    @Test
    public void makesFoldersWritesFilesAndScansThem() throws Exception {
        // Two levels below the cache folder, so makeDir has to create both made and here.
        String dir = activity.getCacheDir().getPath() + "/made/here";
        run("util.makeDir('" + dir + "')");
        run("util.writeFile('" + dir + "/note.txt', 'table 4')");
        run("util.scanMedia('" + dir + "/note.txt')");
        assertEquals("table 4", new String(Files.readAllBytes(new File(dir, "note.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dir + "/note.txt"));
        // A file in a folder that is not there is not written.
        run("util.writeFile('" + dir + "/none/note.txt', 'x')");
        // writeFile creates no missing folders; the file stays absent.
        assertFalse(new File(dir, "none/note.txt").exists());
    }

    @Test
    public void systemCalls() {
        run("util.killMedia()");
        // killMedia shows up as a background-process kill of the media provider's package.
        assertEquals("com.android.providers.media",
                shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        run("util.restart()");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only those two flag bits are compared; any other flags on the restart intent do not
        // matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        // These two give nothing back: the media provider's folder is not on this host, the list is not kept.
        run("util.removeMediaData()");
        run("util.getRunningProcessList()");
        // Both calls resolved to methods of util, even though neither returns anything.
        assertFalse(logged("script.methodNotFound"));
        // A folder another app keeps gives no list of its files (the file stands in for one, as the tests run as root).
        File unreadable = new File(activity.getCacheDir(), "unreadable") {
            @Override
            public String[] list() {
                return null;
            }
        };
        assertTrue(unreadable.mkdir());
        // deleteDir has to cope with a folder whose listing is null; the test passes as long as no
        // exception escapes.
        new Util().deleteDir(unreadable);
    }

    @Test
    public void convertsTimestampsAndDates() {
        long before = System.currentTimeMillis();
        // A timestamp in milliseconds, checked to lie between two clock reads taken around the
        // call.
        long now = Long.parseLong(run("util.getTimestamp()"));
        assertTrue(now >= before && now <= System.currentTimeMillis());
        // Converting to a timestamp and back with the same pattern gives the original text.
        assertEquals("2024-03-05 10:20", run("util.getDateFromTimestamp(util.getTimestampFromDate('2024-03-05 10:20', 'yyyy-MM-dd HH:mm'), 'yyyy-MM-dd HH:mm')"));
        // An unparsable date gives "0", and an unusable pattern gives "".
        assertEquals("0", run("util.getTimestampFromDate('not a date', 'yyyy-MM-dd')"));
        assertEquals("", run("util.getDateFromTimestamp('0', 'bad')"));
    }

    @Test
    public void keepsPreferencesInTheAppsFile() {
        run("util.sharedPreferencesPut('status', 'ACC')");
        assertEquals("ACC", run("util.sharedPreferencesGetValue('status', 'none')"));
        // The value lands in the shared preferences file named after the package, opened with mode
        // 0.
        assertEquals("ACC", activity.getSharedPreferences("com.jalnovex.pointm", 0).getString("status", null));
        // The second argument is returned when the key is missing.
        assertEquals("none", run("util.sharedPreferencesGetValue('missing', 'none')"));
    }

    /** RenderScript's natives do nothing under Robolectric: the picture is laid on, but not blurred. */
    @Test
    public void laysAPictureOfOneControlOnAnotherAndTakesItOff() {
        // Lays a picture of title over info; the third argument is passed through as it stands.
        run("util.setBlur('title', 'info', 5)");
        // The laid-on picture is found inside info's frame by its tag.
        ImageView picture = (ImageView) frame("info").findViewWithTag("blurredImageView");
        Bitmap bitmap = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        // The picture has exactly the size of title's frame.
        assertEquals(frame("title").getWidth(), bitmap.getWidth());
        assertEquals(frame("title").getHeight(), bitmap.getHeight());
        run("util.resetBlur('info')");
        assertNull(frame("info").findViewWithTag("blurredImageView"));
    }

    /** The stand-in has no LIST control yet, so the test puts a ListView into a container. */
    @Test
    public void staticListGetsATouchListenerWhenCreated() {
        ListView list = new ListView(activity);
        ((ViewGroup) frame("buttons")).addView(list);
        run("util.setStaticList('buttons')");
        // setStaticList alone sets no listener; the listener is added only when the container's
        // onCreate event fires.
        assertNull(shadowOf(list).getOnTouchListener());
        run("buttons.fireEvent('onCreate')");
        assertNotNull(shadowOf(list).getOnTouchListener());
    }

    @Test
    public void encryptsWithTheGivenKeyAndDecrypts() {
        // Encrypting the same text gives the same output every time, so a fixed cipher text can be
        // checked, and decrypting it restores the text.
        assertEquals("VH6tiXEUBfWRVmKWAGoqyA==", run("util.encryptString('hello')"));
        assertEquals("hello", run("util.decryptString('VH6tiXEUBfWRVmKWAGoqyA==')"));
        // A '+' that became a space on the way still decrypts; what is no cipher text gives nothing.
        assertEquals("pin 5", run("util.decryptString('MYOQ bMkXFIMofoCf7gJRA==')"));
        assertEquals("", run("util.decryptString('not cipher')"));
    }

    @Test
    public void featuresAndDebug() {
        // isExist answers "1" or "0" as text for a feature name.
        assertEquals("1", run("util.isExist('orderlist')"));
        assertEquals("1", run("util.isExist('TCP_PORT')"));
        assertEquals("0", run("util.isExist('NFC')"));
        assertEquals("false", run("util.DEBUG()"));
    }

    @Test
    public void overlayPermissionOrItsSettingsPage() {
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("true", run("util.canDrawOverlays()"));
        ShadowSettings.setCanDrawOverlays(false);
        // When the permission is missing, the call also opens the settings page for it.
        assertEquals("false", run("util.canDrawOverlays()"));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        assertEquals("package:com.jalnovex.pointm", asked.intent.getDataString());
        // The request code is MainActivity's own, so the settings page's result comes back to
        // MainActivity.
        assertEquals(MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, asked.requestCode);
    }
}
