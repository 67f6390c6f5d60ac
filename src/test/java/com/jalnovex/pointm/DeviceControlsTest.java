/*
 * Drives the camera, QR code reader and tilt-ball controls of a running MainActivity under
 * Robolectric, checking what each writes into deviceState.text. start registers two cameras and an
 * accelerometer with the shadows before the activity starts, so the page finds them when it loads,
 * then switches to tab 4. Each test then acts either through script strings run against the page
 * root or directly on the shadows (granting or denying permissions, feeding preview frames,
 * sending sensor events), and reads the outcome back through state() or the shadows' counters.
 */
package com.jalnovex.pointm;

import static com.jalnovex.pointm.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;

import org.fenmevex.moml.core.framework.AccelHoleInItem;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.ui.MOMLUIAccelHoleIn;
import org.fenmevex.moml.stub.CameraStandIn;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/**
 * CAMERA, QRCODEREADER and ACCELHOLEIN on panel 4 of the stand-in page, on a device with a back
 * camera (0), a front camera (1) and an accelerometer; each writes what it hands over into deviceState.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CameraStandIn.class, CameraStandIn.YuvJpeg.class})
public class DeviceControlsTest {
    private MainActivity activity;
    private MOMLUIObject root;
    // Kept so the tilt test can look up the accelerometer added in start and send readings to the
    // listeners registered on it.
    private SensorManager sensors;

    // Cameras, sensor and mounted storage are all set up before StandInApp.start, so the activity
    // and its page see them when they open; goTab(4) comes last because it needs root.
    @Before
    public void start() throws Exception {
        // Robolectric runs the resetters of its own shadows only: the cameras the last test left open go.
        CameraStandIn.reset();
        // Back camera id 0 at 90 degrees and front camera id 1 at 270; the picture test depends on
        // the back camera's 90.
        CameraStandIn.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        CameraStandIn.addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Marked mounted so the save path under external storage is available to save().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = StandInApp.start().get();
        root = activity.getMomlView().getRoot();
        run("function.root.goTab(4)");
    }

    // Evaluates a script against the page root and returns its value as a string, such as "true"
    // for isOpen().
    private String run(String script) {
        return StandInApp.run(root, script);
    }

    // Empty until a control's handler writes something, which the denied-permission and tilt tests
    // both rely on.
    private String state() {
        return run("deviceState.text");
    }

    @Test
    public void cameraTakesAPictureAndSavesItUnderSavePath() throws Exception {
        // Granted before open(), since without it open leaves the camera closed, as the
        // denied-permission test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // In front of the lens: blue on the left, orange on the right.
        Bitmap scene = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        new Canvas(scene).drawColor(0xFF3366CC);
        // Columns 40 to 79, the right half of the 80x60 scene, become orange.
        for (int x = 40; x < 80; x++) for (int y = 0; y < 60; y++) scene.setPixel(x, y, 0xFFFF9900);
        CameraStandIn.look(scene);
        assertEquals("true", run("panel4.cam.open(); panel4.cam.isOpen()"));
        // isOpen reads false right after takePicture; waitFor then polls until the camera reports
        // open again, and only then is save called.
        assertEquals("false", run("panel4.cam.takePicture(); panel4.cam.isOpen()"));
        assertTrue(StandInApp.waitFor(() -> run("panel4.cam.isOpen()").equals("true")));
        assertEquals("true", run("panel4.cam.save()"));

        // The 800x600 picture, turned as the back camera's display is (90 degrees), lies under savePath.
        assertTrue(state(), state().matches("saved storage:/pointm/pictures/\\d+\\.jpg"));
        // state() holds "saved storage:" followed by a path relative to external storage, so
        // stripping that prefix and resolving against getExternalStorageDirectory gives the file.
        File saved = new File(Environment.getExternalStorageDirectory(), state().substring("saved storage:".length()));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // Turned by 90 degrees the 800x600 picture becomes 600 wide and 800 tall, with the scene's
        // left (blue) half on top and its right (orange) half at the bottom, which the samples at
        // y=100 and y=700 check.
        assertEquals(600, picture.getWidth());
        assertEquals(800, picture.getHeight());
        assertTrue(Color.blue(picture.getPixel(300, 100)) > 150);
        assertTrue(Color.red(picture.getPixel(300, 700)) > 200);
    }

    @Test
    public void deniedCameraPermissionIsAskedForAndReported() throws Exception {
        // No permission is granted in this test, so open leaves the camera closed, logs the denial
        // and asks the activity for CAMERA.
        assertEquals("false", run("panel4.cam.open(); panel4.cam.isOpen()"));
        assertTrue(logged("camera.permission: permission denied [android.permission.CAMERA]"));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing was captured, so save returns false and deviceState stays empty.
        assertEquals("false", run("panel4.cam.save()"));
        assertEquals("", state());
    }

    @Test
    public void cameraSwitchedWhilePermissionIsRefusedOpensOnceItIsGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // waitFor is needed because the count only reaches 2 once the reader's camera is open as
        // well.
        assertEquals("true", run("panel4.cam.open(); panel4.cam.isOpen()"));
        // The reader's front camera and the control's back camera.
        assertTrue(StandInApp.waitFor(() -> CameraStandIn.openCameras() == 2));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Switching type while permission is refused closes the control's back camera without
        // opening the front one, leaving just the reader's camera.
        run("panel4.cam.type = 'front'");
        assertEquals(1, CameraStandIn.openCameras());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With permission granted again, switching back opens the control's camera and the count
        // returns to 2.
        run("panel4.cam.type = 'back'");
        assertEquals(2, CameraStandIn.openCameras());
    }

    @Test
    public void qrCodeReaderHandsTheDecodedCodeToOnResult() throws Exception {
        assertEquals("1", run("util.isExist('QRSCANNER')"));
        CameraStandIn.showSurfaces(activity.getWindow().getDecorView());
        CameraStandIn.lookAtCode("TABLE-7");
        // The reader asks for frames one after another once its preview runs.
        assertTrue(StandInApp.waitFor(() -> {
            // Each poll sends one frame, so frames keep coming until one is decoded and the
            // handler writes "scanned ...".
            CameraStandIn.sendPreviewFrame();
            return state().startsWith("scanned");
        }));
        assertEquals("scanned TABLE-7", state());
        // cameraType="front" scans with the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void qrCodeReaderLetsItsCameraGoWhenThePageGoes() throws Exception {
        // Only the reader's camera is open here, since nothing called cam.open().
        assertTrue(StandInApp.waitFor(() -> CameraStandIn.openCameras() == 1));
        // Loading another page replaces the current one; the reader must then release its camera,
        // which waitFor checks.
        StandInApp.loadPage(activity.getMomlView(), StandInApp.baseUrl() + "appMgr/point_m/popup.xml");
        assertTrue(StandInApp.waitFor(() -> CameraStandIn.openCameras() == 0));
        // The reader's onDestroy script still runs.
        assertEquals("closed", StandInApp.run(activity.getMomlView().getRoot(), "userVariable.qr"));
    }

    @Test
    public void tiltingRollsTheBallIntoTheGoal() throws Exception {
        // The control's frame layout is the board itself, from which the ball's image view is
        // taken.
        MOMLUIAccelHoleIn board = (MOMLUIAccelHoleIn) activity.getMomlView().findUIObject("board").getFrameLayout();
        View ball = AccelHoleInItem.getImageView(MOMLUIAccelHoleIn.getObjectImage(board));
        assertEquals(40f, ball.getX(), 0.01);
        // Lowered on the right and at the bottom: the ball rolls from (40,5) by (2,2) a reading, into
        // the goal at (75,50) (size 20, tolerance 3) at the 21st.
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // At most 30 readings, stopping as soon as the goal handler writes to deviceState; 21
        // steps of (2,2) from (40,5) give (82,47), the position checked below.
        for (int i = 0; i < 30 && state().isEmpty(); i++) {
            // Every reading has the same values and its own timestamp i.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {-2f, 2f, 9f}).setTimestamp(i).build());
        }
        assertEquals("goal in", state());
        assertEquals(82f, ball.getX(), 0.01);
        assertEquals(47f, ball.getY(), 0.01);
    }
}
