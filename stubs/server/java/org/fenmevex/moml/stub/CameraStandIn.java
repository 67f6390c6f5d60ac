// Stand-in for the device's cameras, for Robolectric tests run with
// @Config(shadows = {CameraStandIn.class, CameraStandIn.YuvJpeg.class}); the device has the cameras that
// addCamera names. Robolectric's ShadowCamera answers only takePicture's three-argument form, and with no
// picture; this one also takes the four-argument form's: a JPEG, at the picture size the parameters name,
// of what is in front of the lens (look(scene), or lookAtCode(text) for a card with a QR code; a grey wall
// until then), handed to the callbacks on the main thread in the order a camera does it, after which the
// preview has stopped; a released camera refuses stopPreview, as a device's does. sendPreviewFrame()
// hands each open camera that asked for a preview frame (setOneShotPreviewCallback) one of the scene,
// NV21 at its preview size. Robolectric gives SurfaceViews and TextureViews no surface; showSurfaces
// gives them theirs as a window does.
package org.fenmevex.moml.stub;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static Bitmap scene;
    private static final ArrayList<CameraStandIn> open = new ArrayList<>();
    private static final Set<View> shown = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    @RealObject
    private Camera camera;
    private Camera.PreviewCallback frameWanted;

    /** The device has a camera with that id, facing (Camera.CameraInfo.CAMERA_FACING_...) and orientation. */
    public static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** What the cameras see from now on. */
    public static void look(Bitmap picture) {
        scene = picture;
    }

    /** A white card with the QR code of text in its middle held up to the cameras. */
    public static void lookAtCode(String text) throws WriterException {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 100, 100);
        Bitmap card = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) card.setPixel(110 + x, 70 + y, Color.BLACK);
            }
        }
        look(card);
    }

    /** Opens the camera, which also tells what Robolectric's parameters leave out, as a device's does. */
    @Implementation
    protected static Camera open(int cameraId) {
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        parameters.set("jpeg-quality", "90");
        parameters.set("picture-format", "jpeg");
        parameters.set("focal-length", "4.0");
        parameters.set("horizontal-view-angle", "62.0");
        parameters.set("zoom-supported", "false");
        parameters.set("max-zoom", "0");
        parameters.set("scene-mode", "auto");
        parameters.set("antibanding", "auto");
        parameters.set("effect", "none");
        camera.setParameters(parameters);
        open.add((CameraStandIn) Shadow.extract(camera));
        return camera;
    }

    @Implementation
    protected void release() {
        super.release();
        open.remove(this);
    }

    /** A released camera refuses to stop its preview, as a device's does. */
    @Implementation
    protected void stopPreview() {
        if (isReleased()) throw new RuntimeException("Method called after release()");
        super.stopPreview();
    }

    /** How many cameras are open and not yet released. */
    public static int openCameras() {
        return open.size();
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        frameWanted = callback;
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
            final Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
        Camera.Size size = camera.getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(scene(), size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] picture = out.toByteArray();
        stopPreview();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) shutter.onShutter();
                if (raw != null) raw.onPictureTaken(null, camera);
                if (postview != null) postview.onPictureTaken(null, camera);
                if (jpeg != null) jpeg.onPictureTaken(picture, camera);
            }
        });
    }

    /** A frame of the scene for each open camera that asked for one; false when none had. */
    public static boolean sendPreviewFrame() {
        boolean sent = false;
        for (CameraStandIn standIn : new ArrayList<>(open)) {
            Camera.PreviewCallback callback = standIn.frameWanted;
            if (callback == null || !standIn.isPreviewing()) continue;
            standIn.frameWanted = null;
            Camera.Size size = standIn.camera.getParameters().getPreviewSize();
            Bitmap frame = Bitmap.createScaledBitmap(scene(), size.width, size.height, true);
            // NV21: a byte of luminance a pixel, then the colour plane, grey here.
            byte[] data = new byte[size.width * size.height * 3 / 2];
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int c = frame.getPixel(x, y);
                    data[y * size.width + x] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
                }
            }
            for (int i = size.width * size.height; i < data.length; i++) {
                data[i] = (byte) 128;
            }
            callback.onPreviewFrame(data, standIn.camera);
            sent = true;
        }
        return sent;
    }

    /**
     * Each SurfaceView or TextureView on screen under view that has no surface yet gets one, created and
     * sized as laid out, and its listeners are told.
     */
    public static void showSurfaces(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof SurfaceView && shown.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
        }
        if (view instanceof TextureView && shown.add(view)) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(0);
            textureView.setSurfaceTexture(surface);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The device's JPEG encoder of camera frames, which Robolectric lacks: YuvImage.compressToJpeg of an
     * NV21 frame (@Config(shadows = CameraStandIn.YuvJpeg.class)).
     */
    @Implements(YuvImage.class)
    public static class YuvJpeg {
        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            int width = image.getWidth();
            byte[] data = image.getYuvData();
            int chroma = width * image.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
            for (int y = rectangle.top; y < rectangle.bottom; y++) {
                for (int x = rectangle.left; x < rectangle.right; x++) {
                    int luma = data[y * width + x] & 0xFF;
                    int uv = chroma + (y / 2) * width + (x / 2) * 2;
                    int v = (data[uv] & 0xFF) - 128;
                    int u = (data[uv + 1] & 0xFF) - 128;
                    bitmap.setPixel(x - rectangle.left, y - rectangle.top, Color.rgb(clamp(luma + 1.402f * v),
                            clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u)));
                }
            }
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(float value) {
            return Math.max(0, Math.min(255, Math.round(value)));
        }
    }

    private static Bitmap scene() {
        if (scene == null) {
            scene = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            scene.eraseColor(Color.GRAY);
        }
        return scene;
    }

    @Resetter
    public static void reset() {
        ShadowCamera.clearCameraInfo();
        scene = null;
        open.clear();
        shown.clear();
    }
}
