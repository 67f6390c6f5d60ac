package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;

import org.fenmevex.moml.framework.pub.ui.MOMLUICamera;

/**
 * The picture taken: kept for save() with the rotation and mirroring of the preview, and shown over
 * the preview as autoReview says (0 not at all, a positive number for that many ms, a negative one
 * until open() is called again). The preview runs on and the camera is open again.
 */
public final class JpegPictureCallback implements Camera.PictureCallback {
    private final MOMLUICamera camera;

    public JpegPictureCallback(MOMLUICamera camera) {
        this.camera = camera;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera device) {
        CameraPreviewView preview = MOMLUICamera.getPreview(camera);
        if (preview == null) {
            return;
        }
        MOMLUICamera.setPictureData(camera, data);
        MOMLUICamera.setRotation(camera, preview.displayRotation);
        MOMLUICamera.setMirrored(camera, preview.isFrontCamera());
        // A later picture ends the review of this one.
        final int frame = MOMLUICamera.getFrameIndex(camera) + 1;
        MOMLUICamera.setFrameIndex(camera, frame);
        int review = MOMLUICamera.getAutoReview(camera);
        // Read at about the control's size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / Math.max(1, Math.max(camera.getWidth(), camera.getHeight())));
        options.inJustDecodeBounds = false;
        Bitmap picture = review == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (picture != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(preview.displayRotation);
            if (preview.isFrontCamera()) {
                matrix.postScale(-1, 1);
            }
            Bitmap shown = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
            if (shown != picture) {
                picture.recycle();
            }
            MOMLUICamera.showBitmap(camera, shown);
            if (review > 0) {
                camera.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MOMLUICamera.getFrameIndex(camera) == frame) {
                            MOMLUICamera.clearBitmap(camera);
                        }
                    }
                }, review);
            }
        }
        // Taking a picture stops the preview.
        device.startPreview();
        camera.setState(MOMLUICamera.STATE_OPENED);
    }
}
