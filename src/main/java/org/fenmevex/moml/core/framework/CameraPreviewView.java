/*
 * Shows a live camera preview in a SurfaceView child and keeps the display rotation, preview size
 * and picture size in step with the view. The surface callbacks drive the camera's life:
 * surfaceCreated opens the camera and attaches the holder, surfaceChanged reapplies orientation
 * and sizes when the chosen preview size differs from the camera's and restarts the preview, and
 * surfaceDestroyed releases it. onMeasure picks the preview size from the list openCamera cached,
 * and onLayout uses it to place the surface, either stretched to the view or enlarged to cover it
 * with two cover views over the overflow strips. Picture sizes to avoid are kept in a static list
 * mirrored to shared preferences.
 */
package org.fenmevex.moml.core.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.util.MOMLMisc;

// 카메라에  대한 미리보기 Preview 처리
public final class CameraPreviewView extends ViewGroup implements
		SurfaceHolder.Callback {
	private OrientationEventListener orientationListener = null;
	private Activity activity;
	/**
	 * Area in pixels of the first default picture size seen, recorded once per process by
	 * choosePictureSize and used as the limit when maxPictureMegapixels is negative.
	 */
	private static float maxPictureArea;
	/**
	 * Picture sizes never to choose, shared by all instances; loaded lazily from shared
	 * preferences and written back by addExcludedPictureSize.
	 */
	private static ArrayList excludedPictureSizes;

	Camera camera;

	private AutoFocusHandler autoFocusHandler;
	private Context context;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * Stays -1 until a camera is requested; isFrontCamera treats -1 as not front.
	 */
	private int cameraId = -1;
	/**
	 * Picture size limit in megapixels, set by setZoomLevel: 0 means no limit and a negative value
	 * means maxPictureArea.
	 */
	private float maxPictureMegapixels = 0;
	/**
	 * Only "clip" changes the layout; any other value stretches the surface to the view.
	 */
	private String scaleMode = "fill";

	private Camera.Parameters cameraParameters = null;
	private List previewSizes;
	private Camera.Size previewSize;

	private MOMLContext momlContext;

	private android.view.View startCover;
	private android.view.View endCover;

	/**
	 * Last value stored by computeDisplayRotation, or -1 after resetRotation.
	 */
	int displayRotation = -1;

	/**
	 * Children are added in the order surface, start cover, end cover. The holder callback makes
	 * surface creation, change and destruction open, configure and release the camera. The
	 * activity is looked up for display rotation, and the orientation listener runs from here
	 * until disableOrientationListener.
	 */
	public CameraPreviewView(Context context,
			MOMLContext momlContext) {
		super(context, null, 0);
		this.autoFocusHandler = new AutoFocusHandler();
		this.camera = null;
		this.surfaceView = new SurfaceView(context);
		this.startCover = new View(context);
		this.endCover = new View(context);

		addView(this.surfaceView);
		addView(this.startCover);
		addView(this.endCover);

		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		this.context = context;
		this.momlContext = momlContext;
		this.activity = MOMLContextManager.getInstance().getActivity(
				this.momlContext.getMomlView());

		setClipChildren(true);
		setOnClickListener(new PreviewClickListener(this));

		this.orientationListener = new PreviewOrientationListener(this, context);
        this.orientationListener.enable();
	}

	/**
	 * Among sizes whose width/height ratio is within 0.05 of the target ratio, takes the one whose
	 * height is closest to the target height, keeping the first on ties. Example: for 1920x1080
	 * (1.778), 1280x720 wins over 640x480 because 640/480 = 1.333 fails the ratio test.
	 */
	private static Camera.Size findBestPreviewSize(List sizes,
			int width, int height) {
		double targetRatio = (double) width / height;
		Camera.Size bestSize = null;
		if (sizes == null)
			return null;
		double minAnyDiff = Double.MAX_VALUE;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : (List<Camera.Size>) sizes) {
			double ratio = (double) size.width / size.height;
			if (!(Math.abs(ratio - targetRatio) > 0.05)
					&& Math.abs(size.height - height) < minDiff) {
				minDiff = Math.abs(size.height - height);
				bestSize = size;
			}
		}
		// no size with a matching aspect ratio: take the closest height
		if (bestSize == null) {
			for (Camera.Size size : (List<Camera.Size>) sizes) {
				if (Math.abs(size.height - height) < minAnyDiff) {
					minAnyDiff = Math.abs(size.height - height);
					bestSize = size;
				}
			}
		}
		return bestSize;
	}

	/**
	 * Reads CameraInfo.facing for the id through reflection. Any reflection failure returns 0, the
	 * value of CAMERA_FACING_BACK, so a failed lookup reads as a back camera.
	 */
	private static int getCameraFacing(int cameraId) {
		Class cameraInfoClass;
		Object cameraInfo;
		Object facingField;
		int facing = -1;
		try {
			cameraInfoClass = Class
					.forName("android.hardware.Camera$CameraInfo");
			cameraInfo = null;
			if (cameraInfoClass != null) {
				cameraInfo = cameraInfoClass.newInstance();
			}
			facing = 0;
			facingField = null;
			if (cameraInfo != null) {
				facingField = cameraInfo.getClass().getField("facing");
			}

			Method getCameraInfo = Camera.class.getMethod(
					"getCameraInfo", new Class[] { Integer.TYPE,
							cameraInfoClass });
			if ((getCameraInfo == null) || (cameraInfoClass == null)
					|| (facingField == null)) {
				return facing;
			}
			getCameraInfo.invoke(null, new Object[] {
					Integer.valueOf(cameraId),
					cameraInfo });
			facing = ((Field) facingField).getInt(cameraInfo);
			return facing;
		} catch (ClassNotFoundException e) {
			return 0;
		} catch (NoSuchMethodException e) {
			return 0;
		} catch (NoSuchFieldException e) {
			return 0;
		} catch (IllegalAccessException e) {
			return 0;
		} catch (InvocationTargetException e) {
			return 0;
		} catch (InstantiationException e) {
			return 0;
		} catch (SecurityException e) {
		}
		return 0;
	}

	/**
	 * Same reflective lookup as getCameraFacing, but for the sensor orientation; every failure
	 * path returns 90 instead of a facing value.
	 */
	private static int getCameraOrientation(int cameraId) {
		Class cameraInfoClass;
		Object cameraInfo;
		Object orientationField;
		int orientation = 90;
		try {
			cameraInfoClass = Class
					.forName("android.hardware.Camera$CameraInfo");
			cameraInfo = null;
			if (cameraInfoClass != null) {
				cameraInfo = cameraInfoClass.newInstance();
			}

			orientationField = null;
			if (cameraInfo != null) {
				orientationField = cameraInfo.getClass().getField("orientation");
			}
			Method getCameraInfo = Camera.class.getMethod(
					"getCameraInfo", new Class[] { Integer.TYPE,
							cameraInfoClass });
			if ((getCameraInfo == null) || (cameraInfoClass == null)
					|| (orientationField == null)) {
				return orientation;
			}
			getCameraInfo.invoke(null, new Object[] {
					Integer.valueOf(cameraId),
					cameraInfo });
			orientation = ((Field) orientationField).getInt(cameraInfo);
			return orientation;
		} catch (ClassNotFoundException e) {
			return orientation;
		} catch (NoSuchMethodException e) {
			return orientation;
		} catch (NoSuchFieldException e) {
			return orientation;
		} catch (IllegalAccessException e) {
			return orientation;
		} catch (InvocationTargetException e) {
			return orientation;
		} catch (InstantiationException e) {
			return orientation;
		} catch (SecurityException e) {
		}
		return orientation;
	}

	/**
	 * A failure is reported to the context as "camera.preview" and is not rethrown.
	 */
	private void startPreview() {
		try {
			this.camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			this.momlContext.setError("camera.preview",
					"can't open camera preview", "");
		}
	}

	private SharedPreferences getExcludePrefs() {
		return this.context.getSharedPreferences("MOML_CAMERA_ExcludePictureSizes", Context.MODE_PRIVATE);
	}

	/**
	 * Fills the static list once from the keys "count", "width<i>" and "height<i>". Sizes are
	 * built as inner instances of the open camera, so a camera must be open when this first runs.
	 */
	private ArrayList loadExcludedPictureSizes() {
		if (excludedPictureSizes == null) {
			excludedPictureSizes = new ArrayList();
			SharedPreferences prefs = getExcludePrefs();
			for (int i = 0, len = prefs.getInt("count", 0); i < len; ++i) {
				int width = prefs.getInt("width" + i, 0);
				int height = prefs.getInt("height" + i, 0);
				excludedPictureSizes.add(this.camera.new Size(width,
						height));
			}
		}
		return excludedPictureSizes;
	}

	private void resetRotation() {
		this.displayRotation = -1;
	}

	/**
	 * Converts the display's Surface.ROTATION_* constant to degrees, giving 0 when there is no
	 * activity.
	 */
	private int getActivityRotationDegrees() {
		int degrees = 0;
		if (this.activity != null) {
			switch (this.activity.getWindowManager().getDefaultDisplay()
					.getRotation()) {
			case Surface.ROTATION_0:
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}
		}
		return degrees;
	}

	/**
	 * Does nothing when no camera is open, so the error paths can call it after a camera was
	 * already dropped.
	 */
	public final void releaseCamera() {
		if (this.camera != null) {
			this.camera.stopPreview();
			this.camera.release();
			this.camera = null;
		}
	}

	public final void refreshLayout() {
		if (this.camera != null)
			requestLayout();
	}

	public final void setZoomLevel(float value) {
		this.maxPictureMegapixels = value;
	}

	/**
	 * Acts only when no camera is open or a different id is asked for; requesting the open camera
	 * again leaves it untouched.
	 */
	public final void openCamera(int cameraId) {
		if ((this.camera == null) || (this.cameraId != cameraId)) {
			this.cameraId = cameraId;
			// True only when an open camera was switched, in which case the preview is started at
			// the end; a first open leaves starting it to the surface callbacks.
			boolean closed = false;
			if (this.camera != null) {
				try {
					this.camera.stopPreview();
					this.camera.setPreviewDisplay(null);
					this.camera.release();
				} catch (IOException e) {
					e.printStackTrace();
					releaseCamera();
				}
				this.camera = null;
				closed = true;
			}

			// On a denied permission the new id stays recorded but no camera is opened.
			if (!this.momlContext.requestPermission(
					"android.permission.CAMERA",
					"camera.permission")) {
				releaseCamera();
				return;
			}

			try {
				this.camera = Camera.open(this.cameraId);
			} catch (Exception e) {
				e.printStackTrace();
				this.momlContext.setError("camera.open",
						"can't open camera", e.getMessage());
				releaseCamera();
				return;
			}

			try {
				this.camera.setPreviewDisplay(this.surfaceHolder);
			} catch (IOException e) {
				this.momlContext.setError("camera.preview",
						"can't open camera preview", "");
				e.printStackTrace();
				releaseCamera();
				return;
			}
			// Clears the stored rotation so it is computed afresh for the new camera before being
			// applied.
			resetRotation();
			int rotation = computeDisplayRotation();
			this.camera.setDisplayOrientation(rotation);
			this.cameraParameters = this.camera.getParameters();
			choosePictureSize(this.cameraParameters);
			this.camera.setParameters(this.cameraParameters);
			if (closed)
				startPreview();
			// onMeasure picks a preview size only once this list is set, and refreshLayout
			// triggers that measure pass.
			this.previewSizes = this.camera.getParameters()
					.getSupportedPreviewSizes();
			refreshLayout();
		}
	}
	
	/**
	 * Adds the size only if no entry already has the same width and height, then rewrites every
	 * entry plus the count to preferences. Example: adding 4000x3000 to an empty list stores
	 * count=1, width0=4000, height0=3000; adding it again returns at once.
	 */
	public final void addExcludedPictureSize(int width, int height) {

		ArrayList sizes = loadExcludedPictureSizes();

		int i = 0;
		int count = sizes.size();
		while (true) {
			if (i >= count) {
				sizes.add(camera.new Size(width, height));
				SharedPreferences prefs = getExcludePrefs();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("count", sizes.size());
				int j = 0;
				while (j < sizes.size()) {
					Camera.Size savedSize = (Camera.Size) sizes.get(j);
					editor.putInt("width" + j, savedSize.width);
					editor.putInt("height" + j, savedSize.height);
					++j;
				}
				editor.commit();
				break;
			}
			Camera.Size size = (Camera.Size) sizes.get(i);
			if ((size.width != width) || (size.height != height)) {
				++i;
				continue;
			}
			return;
		}
	}


	/**
	 * Chooses the largest allowed size whose area fits the limit. Sizes that are excluded or whose
	 * portrait/landscape shape differs from the current picture size are skipped. Example: a 2
	 * megapixel setting gives a limit of 2,000,000, so 1600x1200 (1,920,000) beats 2048x1536
	 * (3,145,728).
	 */
	public final void choosePictureSize(
			Camera.Parameters parameters) {
		// Recorded only on the first call in the process, from whatever picture size the camera
		// then reports.
		if (maxPictureArea == 0.0F) {
			Camera.Size currentSize = parameters.getPictureSize();
			maxPictureArea = (currentSize.width * currentSize.height);
		}

		List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes();
		boolean portrait = parameters.getPictureSize().height > parameters.getPictureSize().width;
		float maxArea = this.maxPictureMegapixels * 1000000;
		if (maxArea == 0.0F) {
			maxArea = Float.MAX_VALUE;
		}
		if (maxArea < 0.0F) {
			maxArea = maxPictureArea;
		}
		Camera.Size largestSize = parameters.getPictureSize();

		ArrayList excluded = loadExcludedPictureSizes();

		Camera.Size bestSize = null;

		for (int m = 0; m < supportedSizes.size(); ++m) {
			Camera.Size size = supportedSizes.get(m);
			// Camera.Size equality compares width and height, so a stored exclusion matches the
			// camera's own size objects.
			if (excluded.contains(size) || (size.height > size.width) != portrait) {
				continue;
			}

			// largest size that does not exceed the area limit
			if (maxArea >= size.height * size.width
					&& (bestSize == null
							|| bestSize.width * bestSize.height <= size.height * size.width)) {
				bestSize = size;
			}
			// Fallback that tracks the largest candidate regardless of the limit, starting from
			// the current picture size.
			if (largestSize.width * largestSize.height < size.height
					* size.width)
				largestSize = size;
		}
		// When nothing fits under the limit, the largest candidate is used instead.
		if (bestSize != null) {
			largestSize = bestSize;
		}

		//보통의 경우 이쪽을 탄다.
		parameters.setPictureSize(largestSize.width,	largestSize.height);
	}


	public final void setScaleMode(String scaleMode) {
		this.scaleMode = scaleMode;
	}

	/**
	 * Modes 0, 1 and 2 map to off, on and auto; any other value leaves the flash mode as it was
	 * but still pushes the parameters. cameraParameters must already hold the values openCamera
	 * fetched.
	 */
	public final void setFlashMode(int mode) {
		if (mode == 0) {
			this.cameraParameters.setFlashMode("off");
		} else if (mode == 1) {
			this.cameraParameters.setFlashMode("on");
		} else if (mode == 2) {
			this.cameraParameters.setFlashMode("auto");
		}
		if (this.camera != null) {
			this.camera.setParameters(this.cameraParameters);
		}
	}

	public final boolean isFrontCamera() {
		boolean front = false;

		if (this.cameraId == -1) {
			return front;
		}
		if (getCameraFacing(this.cameraId) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			front = true;
		} else {
			front = false;
		}

		return front;
	}

	/**
	 * Back camera: (sensor - display + 360) % 360, for example sensor 90 with display 0 gives 90.
	 * Front camera, mirrored: (360 - (sensor + display) % 360) % 360, for example sensor 270 with
	 * display 90 gives 0. The result is also stored in displayRotation.
	 */
	public final int computeDisplayRotation() {
		boolean front = isFrontCamera();

		int camOrientation = getCameraOrientation(this.cameraId);

		int appRotation = getActivityRotationDegrees();

		if (front) {
			this.displayRotation = (360 - (camOrientation + appRotation) % 360) % 360;
		} else {
			this.displayRotation = ((camOrientation - appRotation + 360) % 360);
		}

		return this.displayRotation;

	}

	public final Camera getCamera() {
		return this.camera;
	}

	/**
	 * Clears the reference, so later calls do nothing.
	 */
	public final void disableOrientationListener() {
		if (this.orientationListener != null) {
			this.orientationListener.disable();
			this.orientationListener = null;
		}
	}

	/**
	 * Failures are printed and ignored.
	 */
	public final void autoFocus() {
		if (this.camera != null) {
			try {
				this.camera.autoFocus(this.autoFocusHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * These getters read the parameters fetched by openCamera or surfaceChanged, so they need a
	 * camera to have been opened.
	 */
	public final Camera.Parameters getCameraParameters() {
		return this.cameraParameters;
	}

	public final String getAntibanding() {
		return this.cameraParameters.getAntibanding();
	}

	public final String getColorEffect() {
		return this.cameraParameters.getColorEffect();
	}

	public final String getFlashMode() {
		return this.cameraParameters.getFlashMode();
	}

	public final float getFocalLength() {
		return this.cameraParameters.getFocalLength();
	}

	public final String getFocusMode() {
		return this.cameraParameters.getFocusMode();
	}

	public final float getHorizontalViewAngle() {
		return this.cameraParameters.getHorizontalViewAngle();
	}

	public final int getJpegQuality() {
		return this.cameraParameters.getJpegQuality();
	}

	public final int getMaxZoom() {
		return this.cameraParameters.getMaxZoom();
	}

	/**
	 * Fits the surface to the view using the preview size chosen in onMeasure, or to the view's
	 * own size when none is chosen yet.
	 */
	protected final void onLayout(boolean changed, int left,
			int top, int right, int bottom) {
		if ((getChildCount() > 0) && (this.surfaceView != null)) {
			View view = this.surfaceView;
			int width = right - left;
			int height = bottom - top;
			int previewWidth;
			int previewHeight;

			if (this.previewSize != null) {
				previewWidth = this.previewSize.width;
				previewHeight = this.previewSize.height;
			} else {
				previewWidth = width;
				previewHeight = height;
			}

			int rotation = computeDisplayRotation();

			// At 0 or 180 degrees the preview width and height trade places before the aspect
			// comparison.
			if ((rotation != 90) && (rotation != 270)) {
				int swap = previewHeight;
				previewHeight = previewWidth;
				previewWidth = swap;
			}

			if (MOMLMisc.equalsOrBothEmpty(this.scaleMode,
					"clip")) {
				// Enlarges the surface along one axis to keep the preview ratio and centres it.
				// Example: a 1080x1920 view with a 1280x960 preview at 90 degrees takes the else
				// branch: offset (1920*960/1280 - 1080)/2 = 180, so the surface spans -180 to 1260
				// and the covers sit just outside each side.
				if (width * previewWidth > height * previewHeight) {
					int offset = (width * previewWidth / previewHeight - height) / 2;
					view.layout(0, -offset, width, offset + height);
					this.startCover.layout(0, -offset - 2, width, 0);
					this.endCover.layout(0, height, width, offset + height + 2);
				} else {
					int offset = (height * previewHeight / previewWidth - width) / 2;
					view.layout(-offset, 0, offset + width, height);
					this.startCover.layout(-offset - 2, 0, 0, height);
					this.endCover.layout(width, 0, offset + width + 2, height);
				}
			} else {
				// The cover views are not laid out in this mode.
				view.layout(0, 0, width, height);
			}
		}
	}

	/**
	 * Takes whatever size the parent allows, then uses it as the target for choosing a preview
	 * size.
	 */
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(
				super.getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(
				super.getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (this.previewSizes != null) {
			int rotation = computeDisplayRotation();
			// At 90 or 270 degrees the target is swapped, so a 1080x1920 view asks for 1920x1080.
			if ((rotation == 90) || (rotation == 270)) {
				int swap = height;
				height = width;
				width = swap;
			}
			this.previewSize = findBestPreviewSize(this.previewSizes, width, height);
		}
	}

	public final int getPictureFormat() {
		return this.cameraParameters.getPictureFormat();
	}

	public final int getPreviewFrameRate() {
		return this.cameraParameters.getPreviewFrameRate();
	}

	public final String getSceneMode() {
		return this.cameraParameters.getSceneMode();
	}

	/**
	 * Reconfigures only when the camera's preview size differs from the one chosen in onMeasure:
	 * the preview is stopped, orientation recomputed, and preview size, JPEG format and picture
	 * size reapplied.
	 */
	public final void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {

		boolean rotate;
		if (this.camera != null) {
			this.cameraParameters = this.camera.getParameters();
			if (!this.cameraParameters.getPreviewSize().equals(this.previewSize)) {
				this.camera.stopPreview();
				resetRotation();
				rotate = true;
			} else {
				rotate = false;
			}

			if (rotate) {
				int rotation = computeDisplayRotation();
				this.camera.setDisplayOrientation(rotation);
				this.cameraParameters.setPreviewSize(this.previewSize.width,
						this.previewSize.height);
				this.cameraParameters.setPictureFormat(ImageFormat.JPEG);
				choosePictureSize(this.cameraParameters);
				requestLayout();
				this.camera.setParameters(this.cameraParameters);
			}
			// Runs whenever a camera is open, whether or not the parameters changed.
			startPreview();
		}
	}

	/**
	 * Opens the camera with the stored id and attaches this holder. Errors are reported as
	 * "camera.preview" and the camera is released.
	 */
	public final void surfaceCreated(SurfaceHolder holder) {
		openCamera(this.cameraId);
		try {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			if (this.camera != null) {
				this.camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.momlContext.setError("camera.preview",
					"can't open camera preview", "");
			releaseCamera();
		}
		// Posted after 500 ms on the context's main UI handler whether or not the camera opened.
		this.momlContext.mainUIHandler.postDelayed(
				new PreviewStartTask(this), 500L);
	}

	/**
	 * Frees the camera whenever its surface goes away; the next surfaceCreated reopens it.
	 */
	public final void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
