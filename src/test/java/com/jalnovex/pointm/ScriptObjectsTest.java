/*
 * Robolectric tests of the script objects the page exposes. Each test runs scripts on the root
 * object of a freshly started MainActivity and drives the Android side through Robolectric
 * shadows: location, alert dialogs, activity results and the wallpaper. It then idles the main
 * looper and reads result.text, where the three callback arguments appear separated by spaces, so
 * empty arguments show as trailing spaces. Network calls go to the server StandInApp.baseUrl
 * starts and complete off the main thread, so their results are polled with awaitResult. The last
 * test drives StatefulMediaPlayer directly, with no page involved.
 */
package com.jalnovex.pointm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import org.fenmevex.moml.core.framework.PlayerState;
import org.fenmevex.moml.core.framework.StatefulMediaPlayer;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.stub.WallpaperStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The framework's script objects (http, device, gps, audioRecord, appLauncher, wallPaper, image)
 * driven from the stand-in's page scripts; function.show(a, b, c) writes what a callback gets into
 * result. The stand-in server on 127.0.0.1 answers a POST with the body it was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptObjectsTest {
    /**
     * Both fields are set anew by start before each test. root is the page's root object that
     * every script runs on.
     */
    private MainActivity activity;
    private MOMLUIObject root;

    @Before
    public void start() throws Exception {
        activity = StandInApp.start().get();
        root = activity.getMomlView().getRoot();
    }

    /**
     * Delegates to StandInApp.run, which idles the main looper after the script so posted work is
     * already done.
     */
    private String run(String script) {
        return StandInApp.run(root, script);
    }

    /**
     * Polls for up to about ten seconds while idling the main looper. It returns the current text
     * even when the wait timed out, so a failing assertEquals shows the actual value.
     */
    private String awaitResult(String expected) throws InterruptedException {
        StandInApp.waitFor(() -> run("result.text").equals(expected));
        return run("result.text");
    }

    @Test
    public void httpGetAndPostHandTheBodyToTheCallback() throws Exception {
        // The server starts once per run, and its base URL ends with a slash, as the paths
        // appended below assume.
        String base = StandInApp.baseUrl();
        // The expected body is read from the directory the server serves, so the GET must return
        // the file unchanged.
        String menu = new String(Files.readAllBytes(new File("stubs/appserver/appMgr/point_m/menu.xml").toPath()), "UTF-8");
        run("http.get('" + base + "appMgr/point_m/menu.xml', 'page=1', 'function.show')");
        // The callback gets 'success', the body and an empty third argument, which gives the
        // trailing space.
        assertEquals("success " + menu + " ", awaitResult("success " + menu + " "));

        run("http.post('" + base + "orders', 'item=latte&count=2', 'function.show')");
        // The server echoes a POST body, so the form parameters come back exactly as sent.
        assertEquals("success item=latte&count=2 ", awaitResult("success item=latte&count=2 "));

        // An added file goes with the next post, which uploads it.
        Environment.getExternalStorageDirectory().mkdirs();
        // The file goes under external storage, which is where the storage:/ prefix in the script
        // points.
        Files.write(new File(Environment.getExternalStorageDirectory(), "receipt.txt").toPath(), "receipt 42".getBytes("UTF-8"));
        run("http.addPostFile('storage:/receipt.txt'); http.post('" + base + "upload', '', 'function.show')");
        StandInApp.waitFor(() -> run("result.text").contains("receipt 42"));
        // The echoed body is multipart form data with a boundary of moml followed by digits. The
        // backreference \1 requires the closing boundary to repeat the opening one, and the empty
        // parameter string adds no other part.
        assertTrue(run("result.text"), run("result.text").matches("success --(moml\\d+)\r\nContent-Disposition: form-data; name=\"file\";"
                + " filename=\"receipt.txt\"\r\nContent-Type: application/octet-stream\r\n\r\nreceipt 42\r\n--\\1--\r\n "));
    }

    @Test
    public void httpErrorsReachTheCallbackAsErrors() throws Exception {
        run("http.get('" + StandInApp.baseUrl() + "appMgr/point_m/none.xml', '', 'function.show')");
        // A missing file reaches the callback as 'error' with the status line, not as a thrown
        // exception.
        assertEquals("error HTTP 404 Not Found ", awaitResult("error HTTP 404 Not Found "));

        int closed;
        // Binding port 0 lets the system pick a free port. Closing the socket leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        run("http.post('http://127.0.0.1:" + closed + "/', 'a=1', 'function.show')");
        // Only the start is compared, because the rest of the text comes from the platform's
        // exception message.
        StandInApp.waitFor(() -> run("result.text").startsWith("error Connection refused"));
        assertTrue(run("result.text"), run("result.text").startsWith("error Connection refused"));
    }

    @Test
    public void deviceDialogButtonsResumeTheScriptWithTheirValue() throws Exception {
        // The callback runs only after a button is clicked, so there is no result to wait for yet.
        run("device.confirm('Point M', 'Send the order?', 'function.show')");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send the order?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInApp.idle();
        // The positive button gives 'true' plus two empty arguments, which gives the two trailing
        // spaces.
        assertEquals("true  ", run("result.text"));

        run("device.confirm('Point M', 'Cancel it?', 'function.show')");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        StandInApp.idle();
        assertEquals("false  ", run("result.text"));
    }

    /**
     * Builds a GPS-provider location with the current time and an accuracy of 5 metres, ready to
     * feed to simulateLocation.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void gpsFixesReachThePageHandlers() throws Exception {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // getLocation's callback gets one fix, then nothing listens.
        run("gps.getLocation('function.show', 0)");
        // Even with a timeout of 0, the fix is delivered rather than 'timeout'.
        shadowOf(manager).simulateLocation(fix(37.5, 127.25));
        StandInApp.idle();
        // Latitude and longitude arrive as the first two arguments, and the third is empty.
        assertEquals("37.5 127.25 ", run("result.text"));
        shadowOf(manager).simulateLocation(fix(1, 2));
        StandInApp.idle();
        // The second fix leaves the text unchanged, so no listener remained after the first fix.
        assertEquals("37.5 127.25 ", run("result.text"));

        // onChange gets every fix while it is set.
        run("gps.onChange = 'function.show'");
        shadowOf(manager).simulateLocation(fix(35.1, 129.0));
        StandInApp.idle();
        assertEquals("35.1 129.0 ", run("result.text"));
        // An empty string unsets the handler.
        run("gps.onChange = ''");

        // Without a fix in time the callback gets "timeout".
        run("gps.getLocation('function.show', 500)");
        // Advancing the main looper by the 500 ms timeout with no fix sends 'timeout' and two
        // empty arguments.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("timeout  ", run("result.text"));
    }

    @Test
    public void audioRecordingReportsItsProgress() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memo.pcm");
        // The arguments are the file path, 1, the callback, and a tag that comes back as the
        // callback's third argument.
        run("audioRecord.record('" + file.getPath() + "', 1, 'function.show', 'memo')");
        // Recording finishes off the main thread, so awaitResult polls until this report arrives.
        assertEquals("1 100 memo", awaitResult("1 100 memo"));
        // One second of 8 kHz 16-bit mono.
        assertEquals(16000, file.length());
    }

    @Test
    public void launchedAppResultReachesExec() throws Exception {
        // The launch starts an activity for result and returns at once. The request is taken from
        // the shadow so a result can be replayed for it.
        run("appLauncher.launch('vpos_app://vpos', 'function.show')");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("vpos_app://vpos", request.intent.getDataString());
        // A result for another request is left to its own handler.
        activity.startActivityForResult(new Intent("other"), 1);
        // receiveResult matches this result to the 'other' request, so the launcher's callback is
        // not run and result stays empty.
        shadowOf(activity).receiveResult(new Intent("other"), Activity.RESULT_OK, new Intent());
        StandInApp.idle();
        assertEquals("", run("result.text"));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("answer", "42"));
        StandInApp.idle();
        // The callback gets the result code (RESULT_OK is -1) and the returned intent in its URI
        // form, including the extra.
        assertEquals("-1 intent:#Intent;S.answer=42;end ", run("result.text"));
    }

    @Test
    @Config(shadows = WallpaperStandIn.class)
    public void wallPaperAndImageReadTheImageAtAUrl() throws Exception {
        String dot = StandInApp.baseUrl() + "appMgr/point_m/images/dot.png";
        // Both sizes are read from the downloaded image, and the script's + joins them as text.
        assertEquals("4 4", run("image.width('" + dot + "') + ' ' + image.height('" + dot + "')"));
        assertEquals("true", run("wallPaper.set('" + dot + "')"));
        // The shadow configured for this test exposes the bitmap that was set. A width of 4
        // matches the served image.
        assertEquals(4, WallpaperStandIn.getWallpaper().getWidth());
        // A URL the server lacks gives false rather than an error, and image.width gives -1 for
        // it.
        assertEquals("false", run("wallPaper.set('" + StandInApp.baseUrl() + "none.png')"));
        assertEquals("-1", run("image.width('" + StandInApp.baseUrl() + "none.png')"));
    }

    @Test
    public void mediaPlayerGoesThroughItsStates() throws Exception {
        // Registers a clip of 1000 ms with a 100 ms preparation delay. prepareAsync therefore
        // completes once the looper advances 100 ms, and playback ends after 1000 ms of playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("embed:/tone.mp3"), new MediaInfo(1000, 100));
        StatefulMediaPlayer player = new StatefulMediaPlayer();
        List<PlayerState> told = new ArrayList<>();
        // Each listener records the state at the moment it is called, which checks that the state
        // changes before the listener runs.
        player.setOnPreparedListener(mp -> told.add(player.getState()));
        player.setOnCompletionListener(mp -> told.add(player.getState()));
        assertEquals(PlayerState.IDLE, player.getState());
        player.setDataSource("embed:/tone.mp3");
        assertEquals(PlayerState.INITIALIZED, player.getState());
        player.prepareAsync();
        assertEquals(PlayerState.PREPARING, player.getState());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(PlayerState.PREPARED, player.getState());
        player.start();
        assertEquals(PlayerState.STARTED, player.getState());
        player.pause();
        assertEquals(PlayerState.PAUSED, player.getState());
        // Playback paused at the start, so the full 1000 ms must pass after resuming to reach
        // completion.
        player.start();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(PlayerState.COMPLETED, player.getState());
        player.stop();
        assertEquals(PlayerState.STOPPED, player.getState());
        player.reset();
        assertEquals(PlayerState.IDLE, player.getState());
        // Only preparation and completion called listeners, in that order.
        assertEquals(Arrays.asList(PlayerState.PREPARED, PlayerState.COMPLETED), told);
    }
}
