/*
 * Runs an Android camera control inside a MOML layout. The constructor stacks a full-size
 * container holding a background image view, a camera surface and a tappable placeholder with a
 * camera icon. open() asks for camera permission, resolves a device camera id, creates the
 * CameraPreviewView once and inserts it beneath the container, then starts the preview.
 * takePicture() hands capture to four Camera callbacks, and the JPEG callback receives this
 * instance. Static accessors let other classes store picture bytes, rotation, mirroring, bitmaps
 * and the preview. savePicture() writes those bytes to a timestamped JPEG under savePath and fires
 * onSavePicture. The state field and the closing flag gate open, close and capture.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.core.framework.FileUtil;
import org.fenmevex.moml.core.framework.Logger;
import org.fenmevex.moml.core.framework.RawPictureCallback;
import org.fenmevex.moml.core.framework.PostviewPictureCallback;
import org.fenmevex.moml.core.framework.ShutterSoundCallback;
import org.fenmevex.moml.core.framework.JpegPictureCallback;
import org.fenmevex.moml.core.framework.PlaceholderClickListener;
import org.fenmevex.moml.core.framework.CloseCameraTask;
import org.fenmevex.moml.core.framework.CameraSurface;
import org.fenmevex.moml.core.framework.CameraPreviewView;
import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.WrappedInputStream;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * MOMLUICamera object.
 */
public class MOMLUICamera extends ControlHost {

	/**
	 * Built lazily by getObjectApiInfo and then reused by every instance.
	 */
	public static ObjectApiInfo objApiInfo;
	/**
	 * Device camera ids shared by all instances; -1 means not found yet. resolveCameraId scans the
	 * cameras only while both are still -1.
	 */
	private static int backCameraId = -1;
	private static int frontCameraId = -1;

	/**
	 * Static access to the private readAutoReview, so other classes can read the parsed autoReview
	 * attribute.
	 */
	public static int getAutoReview(MOMLUICamera mcam) {
		return mcam.readAutoReview();
	}

	private CameraPreviewView preview = null;
	/**
	 * STATE_CLOSED is the starting state. isOpen is true only in STATE_OPENED, so takePicture
	 * returns early while a shot is in progress.
	 */
	private static final int STATE_CLOSED		= 2;
	public static final int STATE_OPENED		= 0;
	private static final int STATE_SHOOTING		= 1;
	/**
	 * Set to true by close(); while it is true, open() and close() return at once.
	 */
	public  boolean closing;
	private int state = STATE_CLOSED;
	/**
	 * rotation and mirrored are set through the static setters, and savePicture combines them into
	 * the angle applied before saving.
	 */
	private int rotation;
	private boolean mirrored;
	private String cameraType;
	/**
	 * The captured image shown in backgroundView; takePicture does nothing while it is non-null.
	 */
	private Bitmap capturedBitmap;
	private ImageView backgroundView;
	/**
	 * Encoded JPEG bytes that savePicture writes out; without them, saving returns false.
	 */
	private byte[] pictureData;

	/**
	 * Each registered method maps a script name to a Java method, for example "save" to
	 * savePicture. The count argument is 1 only for setFlashMode, the one registered method taking
	 * a parameter.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("CAMERA", "1.1.6", "1.0.0","", MOMLUICamera.class.getSuperclass());
			objApiInfo.registerProperty("type", "CameraType", "1.0.0", "1.0.0","");
			objApiInfo.registerProperty("maxMegaPixels", null, "1.1.5", "1.1.5","");
			objApiInfo.registerProperty("scaleType", null, "1.1.6", "1.1.5","");
			objApiInfo.registerMethod("open", null, 0, "1.0.0", "1.0.0","");
			objApiInfo.registerMethod("close", null, 0, "1.0.0", "1.0.0","");
			objApiInfo.registerMethod("isOpen", null, 0, "1.1.6", "1.1.6","");
			objApiInfo.registerMethod("takePicture", null, 0, "1.0.0", "1.0.0","");
			objApiInfo.registerMethod("antibanding", "getAntibanding", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("colorEffect", "getColorEffect", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("flashMode", "getFlashMode", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("setFlashMode", "setFlashMode", 1, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("focalLength", "getFocalLength", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("focusMode", "getFocusMode", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("horizontalViewAngle", "getHorizontalViewAngle", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("jpegQuality", "getJpegQuality", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("maxZoom", "getMaxZoom", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("pictureFormat", "getPictureFormat", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("previewFrameRate", "getPreviewFrameRate", 0, "1.0.0.dev", "1.0.0","");
			objApiInfo.registerMethod("sceneMode", "getSceneMode", 0, "1.0.0.dev", "1.0.0","");
			
			objApiInfo.registerMethod("save", "savePicture", 0, "1.0.0", "1.0.0","");
		}
		return objApiInfo;
	}

	public static void setRotation(MOMLUICamera mcam, int rotation) {
		mcam.rotation = rotation;
	}

	public static void showBitmap(MOMLUICamera mcam, Bitmap bitmap) {
		mcam.showBitmap(bitmap);
	}

	public static void setMirrored(MOMLUICamera mcam, boolean mirrored) {
		mcam.mirrored = mirrored;
	}

	public static void setPictureData(MOMLUICamera mcam, byte[] pictureData) {
		mcam.pictureData = pictureData;
	}

	/** Camera preview layout */
	private FrameLayout container;
	/** Camera view surface */
	private CameraSurface surface;

	private boolean isClosed() {
		return state == STATE_CLOSED;
	}

	/**
	 * Decodes, rotates and re-encodes at quality 100, trying inSampleSize 1 through 10 until
	 * compress succeeds. Exceptions and OutOfMemoryError are swallowed so the next, smaller decode
	 * is tried. For example, a 4000x3000 JPEG at sample size 4 decodes to about 1000x750, and a
	 * 90-degree rotation saves it as 750x1000.
	 */
	private static final boolean saveRotatedJpeg(byte[] data, int rotation, String path) {
		// The parent directories must exist before the FileOutputStream opens the target path.
		FileUtil.createParentDirs(path);
		boolean result = false;
		int w = 0;
		int h = 0;
		for (int samplingRate = 1; samplingRate <= 10; samplingRate++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = samplingRate;
			Bitmap orig = null;
			Bitmap rot = null;
			try {
				// If the bytes cannot be decoded, orig is null and getWidth throws. The catch
				// turns that into another attempt, and after ten failures the method returns
				// false.
				orig = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				w = orig.getWidth();
				h = orig.getHeight();
				Matrix matrix = new Matrix();
				matrix.postRotate(rotation, w / 2, h / 2);

				rot = Bitmap.createBitmap(orig, 0, 0, w, h, matrix, true);
				File save = new File(path);
				FileOutputStream fos = new FileOutputStream(save);
				result = rot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			// Both bitmaps are recycled on every pass, success included, so each retry starts with
			// their memory freed.
			if (orig != null) orig.recycle();
			if (rot != null) rot.recycle();
			if (result) {
				if (samplingRate != 1) {
					// w and h are the downsampled decode size, not the size of the original
					// picture.
					Logger.log("MOMLUICamera", "sampled bitmap rotation performed. size: " + w + "x" + h + ", samplingRate:" + samplingRate);
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Returns -1 when the attribute is empty or "default", otherwise the leniently parsed number
	 * clamped at zero. For example, "2.5" gives 2.5 and "-3" gives 0; open and setMaxMegaPixels
	 * pass the result to the preview's setZoomLevel.
	 */
	private float readMaxMegaPixels() {
		String param = getAttrValue("maxMegaPixels");
		if (MOMLMisc.equalsOrBothEmpty(param, "default")) {
			return -1.0f;
		}
		if (MOMLMisc.isNotEmpty(param)) {
			float megaPixels = MOMLMisc.parseFloatLenient(param);
			if (megaPixels < 0.0f) return 0.0f;
			return megaPixels;
		} else {
			return -1.0f;
		}
	}

	/**
	 * The previous bitmap is recycled before the new one is shown, so only one captured bitmap is
	 * held at a time.
	 */
	private void showBitmap(Bitmap bitmap) {
		releaseBitmap();
		this.capturedBitmap = bitmap;
		this.backgroundView.setBackgroundDrawable(new BitmapDrawable (capturedBitmap));
	}

	public static void clearBitmap(MOMLUICamera mcam) {
		mcam.releaseBitmap();
	}

	/**
	 * Stored and read only through the static setFrameIndex and getFrameIndex.
	 */
	private int frameIndex = 0;

	public static void setFrameIndex(MOMLUICamera mcam, int frameIndex) {
		mcam.frameIndex = frameIndex;
	}

	/**
	 * Crops the bitmap image to the aspect ratio of this view.
	 * 
	 * @param bitmap source bitmap
	 * @return the centered, cropped bitmap
	 */
	public final Bitmap cropToAspect(Bitmap bitmap) {
		// Compares cross products so no floating-point division is needed. The view needs a
		// non-zero width and height, or the integer division throws. Example: a 4000x3000 bitmap
		// in a 1000x1000 view is too wide, so cutx = 4000 - 3000 = 1000, and the result is the
		// 3000x3000 region starting at x = 500.
		int viewW = getWidth();
		int viewH = getHeight();
		int cutx = 0;
		int cuty = 0;
		if (bitmap.getWidth() * viewH > bitmap.getHeight() * viewW) {
			// bitmap is too wide
			// cut left and right of the bitmap
			cutx = bitmap.getWidth() - (bitmap.getHeight() * viewW) / viewH;
		} else {
			// bitmap is too high
			// cut upper and lower of the bitmap
			cuty = bitmap.getHeight() - (bitmap.getWidth() * viewH) / viewW;
		}
		return Bitmap.createBitmap(bitmap, cutx / 2, cuty / 2, bitmap.getWidth() - cutx, bitmap.getHeight() - cuty);
	}

	@Override
	public void remove() {
		// The camera is released before the view is detached.
		if (preview != null) {
			preview.releaseCamera();
		}
		super.remove();
	}

	/**
	 * Change flash mode.
	 * 
	 * @param mode new flash mode.
	 */
	public void setFlashMode(String mode) {
		// Matches case-insensitively: "on" maps to 1, "off" to 0 and "auto" to 2. A null mode, any
		// other string, or no preview leaves the flash unchanged.
		if (preview == null || mode == null)
			return;
		if (mode.equalsIgnoreCase("on")) {
			preview.setFlashMode(1);
		} else if (mode.equalsIgnoreCase("off")) {
			preview.setFlashMode(0);
		} else if (mode.equalsIgnoreCase("auto")) {
			preview.setFlashMode(2);
		}
	}

	/**
	 * Crops the saved picture file in place to the aspect ratio of this view.
	 * 
	 * @param path picture file path
	 * @return true if saving was successful.
	 */
	private boolean saveClippedPicture(String path) {
		// Reads back the file savePicture just wrote and overwrites it with the cropped image. It
		// uses the same retry over sample sizes 1 to 10 as saveRotatedJpeg. A failure inside
		// cropToAspect, such as a zero-sized view, is caught and counts as a failed attempt.
		boolean result = false;
		for (int samplingRate = 1; samplingRate <= 10; samplingRate++) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = samplingRate;
			Bitmap orig = null;
			Bitmap clipped = null;
			try {
				orig = BitmapFactory.decodeFile(path, options);
				clipped = cropToAspect(orig);
				File save = new File(path);
				FileOutputStream fos = new FileOutputStream(save);
				result = clipped.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			}
			if (orig != null) orig.recycle();
			if (clipped != null) clipped.recycle();
			if (result) {
				if (samplingRate != 1) {
					Logger.log("MOMLUICamera", "sampled bitmap clipping performed. size: 0x0, samplingRate:" + samplingRate);
				}
				break;
			}
		}
		return result;
	}

	/**
	 * Before open has created a preview, these getters return "NONE" or zero instead of querying
	 * the camera.
	 */
	public String getAntibanding() { return preview != null ? preview.getAntibanding() : "NONE";	}
	public String getCameraType() { return cameraType; }
	public String getColorEffect() { return preview != null ? preview.getColorEffect() : "NONE"; }
	public String getFlashMode() { return preview != null ? preview.getFlashMode() : "NONE"; }
	public float getFocalLength() { return preview != null ? preview.getFocalLength() : 0.0f; }
	public String getFocusMode() { return preview != null ? preview.getFocusMode() : "NONE"; }
	public float getHorizontalViewAngle() { return preview != null ? preview.getHorizontalViewAngle() : 0.0f; }
	public int getJpegQuality() { return preview != null ? preview.getJpegQuality() : 0;	}
	public int getMaxZoom(){ return preview != null ? preview.getMaxZoom() : 0; }
	public int getPictureFormat() { return preview != null ? preview.getPictureFormat() : 0; }
	public int getPreviewFrameRate() { return preview != null ? preview.getPreviewFrameRate() : 0; }
	public String getSceneMode() { return preview != null ? preview.getSceneMode() : "NONE"; }
	public boolean isOpen() { return state == STATE_OPENED; }

	/**
	 * Loads a bitmap from the application's assets. It returns null when the asset cannot be
	 * opened or decoded.
	 */
	public Bitmap getImageResource(String path) {
		try {
			InputStream stream = getWindowContext().getAssets().open(path);
			if (stream != null) {
				Bitmap bitmap = BitmapFactory.decodeStream(new WrappedInputStream(stream));
				stream.close();
				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Start displaying camera preview.
	 */
	public void open() {
		// Ignored while close() is still tearing down. The shown capture is cleared even when
		// permission is then refused or the camera is already open.
		if (closing) {
			return;
		}

		releaseBitmap();

		boolean permit = this.getMomlContext().requestPermission("android.permission.CAMERA", "camera.permission");

		if (!permit) return;

		if (isOpen()) return;
		// resolveCameraId calls equals on the type, so cameraType must already be set;
		// setMOMLAttribute does this through setCameraType. A negative id means no suitable
		// camera, and the control stays closed.
		int id = resolveCameraId(cameraType);
		if (id < 0) return;
		setState(STATE_OPENED);
		releaseBitmap();
		// Hides the camera-icon placeholder so taps no longer reach its click listener while
		// previewing.
		placeholderLayout.setVisibility(View.INVISIBLE);

		if (preview == null) {
			preview = new CameraPreviewView(getContext(), this.getMomlContext());
			// Inserting at the container's index puts the preview before the container in drawing
			// order, so the container's views are drawn over it.
			addView(preview, indexOfContainer());
		}

		// Scale mode and zoom limit are applied before the camera opens, so the first preview
		// already uses them.
		preview.setScaleMode(getAttrValue("scaleType"));
		preview.setZoomLevel(readMaxMegaPixels());
		preview.openCamera(id);
		surface.startPreview();
	}

	/**
	 * Falls back to the child count when the container is absent, so addView then appends the
	 * preview.
	 */
	private int indexOfContainer() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View  ch = getChildAt(i);
			if (container == ch) {
				return i;
			}
		}
		return count;
	}

	/** camera icon imageview instance */
	private ImageView cameraIcon;

	/** container layout of cameraIcon */
	private LinearLayout placeholderLayout;

	public static LinearLayout getPlaceholderLayout(MOMLUICamera mcam) {
		return mcam.placeholderLayout;
	}

	/**
	 * Records the first back-facing and first front-facing camera. "front" and "back" return
	 * exactly that id, which may be -1. Any other type prefers back, then front, then id 0 if any
	 * camera exists. Example: camera 0 faces front and camera 1 faces back, so "" returns 1.
	 */
	private static int resolveCameraId(String type) {
		int id = -1;
		if (backCameraId == -1 && frontCameraId == -1) {
			int count = Camera.getNumberOfCameras();
			if (count > 0) {
				id = 0;
			}
			Camera.CameraInfo ci = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, ci);
				if (backCameraId == -1 && ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					backCameraId = i;
				} else if (frontCameraId == -1 && ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontCameraId = i;
				}
			}
		}
		if (type.equals("front")) {
			return frontCameraId;
		} else if (type.equals("back")) {
			return backCameraId;
		} else {
			if (backCameraId != -1) {
				return backCameraId;
			} else if (frontCameraId != -1) {
				return frontCameraId;
			} else {
				return id;
			}
		}
	}

	/**
	 * The drawable is detached before recycling so the view never draws a recycled bitmap.
	 */
	private void releaseBitmap() {
		if (backgroundView != null) {
			backgroundView.setBackgroundDrawable(null);
		}
		if (capturedBitmap != null) {
			capturedBitmap.recycle();
			capturedBitmap = null;
			System.gc();
		}
	}

	/**
	 * Drops the reference, so the next open() builds a new CameraPreviewView.
	 */
	public static void clearPreview(MOMLUICamera mcam) {
		mcam.preview = null;
	}

	public static CameraPreviewView getPreview(MOMLUICamera mcam) {
		return mcam.preview;
	}
	/**
	 * Save the picture to external file.
	 * 
	 * @return true if saving was successful.
	 */
	public boolean savePicture() {
		// Needs picture bytes and a non-empty savePath. The storage path becomes an absolute
		// directory, and the file is named after the current millisecond time.
		if (pictureData == null) {
			return false;
		}
		String path = getAttrValue("savePath");
		if (path == null || path.length() <= 0) return false;
		String outPath = getMomlContext().getResFileManager().convertStoragePathToAbolutePath(path);
		path = String.format("%s/%d.jpg", outPath, System.currentTimeMillis());
		int rot = rotation;
		// A mirrored image turns the opposite way: rotation 90 becomes (360 - 90) % 360 = 270,
		// while 0 stays 0.
		if (mirrored) {
			rot = (360 - rotation) % 360;
		}
		boolean result = false;
		// With no rotation, the original bytes are written without decoding, which keeps full
		// resolution.
		if (rot == 0) {
			result = FileUtil.writeFile(path, pictureData);
		} else {
			result = saveRotatedJpeg(pictureData, rot, path);
		}
		// In clip mode the saved file is cropped in place, and the crop's outcome becomes the
		// returned result.
		if (MOMLMisc.equalsOrBothEmpty(getAttrValue("scaleType"), "clip")) {
			result = saveClippedPicture(path);
		}
		if (result) {
			// The event carries the name "savePath" followed by the file path converted back to
			// storage form.
			ArrayList<String> eventProperties = new ArrayList<String>();
			eventProperties.add("savePath");
			eventProperties.add(getMomlContext().getResFileManager().convertAbsolutePathToStoragePath(path));
			dispatchEvent("onSavePicture", eventProperties);
		} else {
			getMomlContext().setError(EXTNAME + ".save", "Can't save picture file.", path);
		}
		return result;
	}

	/**
	 * Also the image-request tag the constructor uses for the camera icon, matched again in
	 * updateImage.
	 */
	private static final String EXTNAME = "camera";

	/**
	 * Set camera type
	 * 
	 * @param type Camera type.
	 */
	public void setCameraType(String type) {
		// An empty or null type is replaced by "back" or "front" according to the default choice.
		// It stays empty when only the id-0 fallback applies. An unchanged type returns early, so
		// the camera is not reopened.
		if (type == null) {
			type = "";
		}
		if (!MOMLMisc.isNotEmpty(type)) {
			int id = resolveCameraId("");
			if (id >= 0) {
				if (id == backCameraId) {
					type = "back";
				} else if (id == frontCameraId) {
					type = "front";
				}
			}
		}
		if (type.equals(this.cameraType)) return;
		setAttrValue("type", type);
		this.cameraType = type;
		// While previewing, the new camera is opened at once; if the requested facing does not
		// exist, the control closes instead.
		if (isOpen()) {
			int id = resolveCameraId(cameraType);
			if (id < 0) {
				close();
				return;
			}
			preview.openCamera(id);
		}
	}

	/**
	 * Set the max megapixels for image capture.
	 * 
	 * @param maxMegaPixels max megapixels value
	 */
	public void setMaxMegaPixels(String maxMegaPixels) {
		// Stores the attribute first, because readMaxMegaPixels reads it back from the attribute.
		setAttrValue("maxMegaPixels", maxMegaPixels);
		if (preview != null) {
			preview.setZoomLevel(readMaxMegaPixels());
		}
	}

	@Override
	public void setPreVisibility(ControlHost target, int layoutVisibility, int preWindowVisibility, int preLayoutVisibility) {
		super.setPreVisibility(target, layoutVisibility, preWindowVisibility, preLayoutVisibility);
		if (preview == null) return;
		// The preview is shown only when the layout, the preceding window and the preceding layout
		// are all visible.
		preview.setVisibility((layoutVisibility == View.VISIBLE
				&& preWindowVisibility == View.VISIBLE &&
				preLayoutVisibility == View.VISIBLE) ?
				View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Change scale type.
	 * 
	 * @param scaleType new scale type. "clip" | "fill".
	 */
	public void setScaleType(String scaleType) {
		// Expects a non-null value; any value other than "clip" or "fill" is ignored.
		if (!scaleType.equals("clip") && !scaleType.equals("fill")) {
			return;
		}
		setAttrValue("scaleType", scaleType);
		if (preview != null) {
			preview.setScaleMode(scaleType);
			preview.refreshLayout();
		}
	}

	/**
	 * Take picture. 
	 */
	public void takePicture() {
		if (!isOpen()) return;
		if (capturedBitmap != null) {
			return;
		}
		setState(STATE_SHOOTING);
		preview.getCamera().getParameters();
		if (preview != null) {
			// Picks a picture size on the preview's cached parameters and applies them to the
			// camera before capture.
			preview.choosePictureSize(preview.getCameraParameters());
			preview.getCamera().setParameters(preview.getCameraParameters());
			preview.getCamera().takePicture(shutterCallback, rawCallback, postviewCallback, jpegCallback);
		}
	}

	public final void setState(int newState) {
		this.state = newState;
	}

	/**
	 * One set of callbacks per instance. Only the JPEG callback gets a reference to this control.
	 */
	private Camera.PictureCallback rawCallback = new RawPictureCallback();
	private Camera.PictureCallback postviewCallback = new PostviewPictureCallback();
	private Camera.ShutterCallback shutterCallback = new ShutterSoundCallback();
	private Camera.PictureCallback jpegCallback = new JpegPictureCallback(this);

	@Override
	public void updateImage(String src, Drawable d, String path) {
		// The rounded drawable is passed to the superclass. Only when the request tag is EXTNAME
		// is it also set as the camera icon's background.
		Drawable rounded = super.roundCornerImage(d);
		super.updateImage(src, rounded, path);
		if (src.equals(EXTNAME)) {
			if (cameraIcon != null) {
				cameraIcon.setBackgroundDrawable(rounded);
			}
		}
	}

	/**
	 * Constructor. 
	 * 
	 * @param context Context
	 * @param parent parent layout
	 * @param windowObject window object
	 */
	public MOMLUICamera(MOMLContext context, MOMLUIFrameLayout parent, WindowElement windowObject) {
		// Children are added in drawing order: the background image at the bottom, then the camera
		// surface, then the placeholder on top. The icon is requested at 100x100 with the EXTNAME
		// tag, which updateImage matches.
		super(context, parent, windowObject);
		container = new FrameLayout(getContext());
		container.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(container);

		if (backgroundView == null) {
			backgroundView = new ImageView (context.getMomlView().getContext());
			backgroundView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			container.addView(backgroundView);
		}

		surface = new CameraSurface(this, getContext());
		container.addView(surface, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		if (placeholderLayout == null) {
			placeholderLayout = new LinearLayout(context.getMomlView().getContext());
			placeholderLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			placeholderLayout.setGravity(Gravity.CENTER);
			cameraIcon = new ImageView (context.getMomlView().getContext());
			cameraIcon.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
			imgCache.requestImage(context, "embed:/org_fenmevex_moml_framework/camera/camera.png", EXTNAME, 100, 100, "SHOW");
			placeholderLayout.addView(cameraIcon);
			placeholderLayout.setOnClickListener(new PlaceholderClickListener(this));
			container.addView(placeholderLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public static int getFrameIndex(MOMLUICamera mcam) {
		return mcam.frameIndex;
	}

	/**
	 * Close the camera.
	 */
	public void close() {
		// Ignored if already closed or closing. State changes before the camera preview stops, and
		// CloseCameraTask is handed to the surface to finish the teardown.
		if (closing) {
			return;
		}
		if (isClosed()) return;
		closing = true;
		setState(STATE_CLOSED);
		if (preview != null && preview.getCamera() != null) {
			preview.getCamera().stopPreview();
		}
		surface.stopPreview(new CloseCameraTask(this));
	}
	@Override
	protected final String getDefaultAttrValue(String name) {
		// autoReview defaults to "-1", the same value readAutoReview returns for an empty
		// attribute.
		if (name.equals("autoReview")) {
			return "-1";
		}
		return super.getDefaultAttrValue(name);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		// The layout's type goes through setCameraType, so cameraType is non-null before open()
		// can run. An onSavePicture listener is registered for savePicture to fire.
		setCameraType(parseLayoutAttrScript("type"));
		parseLayoutAttrScript("maxMegaPixels");
		this.addEventListener(new CallContext(this), "onSavePicture", this.getAttrValue("onSavePicture"));
	}

	/**
	 * Reads the autoReview attribute.
	 * @return autoReview value, or -1 when it has no value.
	 */
	private int readAutoReview() {
		// An empty attribute gives -1; any other value is parsed leniently as an integer.
		String autoReview = getAttrValue("autoReview");
		if (!MOMLMisc.isNotEmpty(autoReview)) {
			return -1;
		}
		return MOMLMisc.parseIntLenient(autoReview);
	}

}
