/*
 * Image control built on ControlHost. When an image arrives it can centre-crop the bitmap to a
 * "cropSize" attribute, round its corners and pass it through the host's pre- and post-update
 * steps. In auto-size modes it measures itself from the pixel bounds of the "defaultImg" resource.
 * A flag set during onLayout lets defaultImg changes made outside a layout pass request a new
 * layout.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.core.framework.WrappedInputStream;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIImage extends ControlHost {

	public MOMLUIImage(MOMLContext context, MOMLUIFrameLayout parentLayout,
			WindowElement uiElement) {
		super(context, parentLayout, uiElement);
	}

	public void imageFilter(String nsValue) {
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		// The touch listener is attached to the image view only when bit value 4 of the call type
		// is clear.
		if((getFunctionCallType() & 4) == 0) {
			setTouchListener(getImgView());
		}
	}

	/**
	 * Takes a centred region. For example, a 200x100 source with w=h=80 gives x=60, y=10 and an
	 * 80x80 result. If only one side is smaller, that side is kept whole: a 50x200 source gives
	 * x=0, y=60 and a 50x80 result.
	 */
	public static Bitmap cropCenterBitmap(Bitmap src, int w, int h) {

		if(src == null)
			return null;

		int width = src.getWidth();
		int height = src.getHeight();

		if(width < w && height < h)
			return src;

		int x = 0;
		int y = 0;

		if(width > w)
			x = (width - w)/2;
		if(height > h)
			y = (height - h)/2;

		int cw = w; // crop폭이 원본이미지보다 크면 자신 사이즈로 크롭
		int ch = h;

		if(w > width)
			cw = width;
		if(h > height)
			ch = height;

		return Bitmap.createBitmap(src, x, y, cw, ch);

	}

	@Override
	public void updateImage(String key, Drawable dw, String path) {

		// Colour drawables are never cropped. The cast at the crop step expects any other drawable
		// to be a BitmapDrawable.
		if(dw != null && !(dw instanceof ColorDrawable)) {

			float minRatio = Math.min(getParentWidthRatio(), getParentHeightRatio());

			String attValue = parseLayoutAttrScript("cropSize");

			if (MOMLMisc.isNotEmpty(attValue)) {
				String[] token = attValue.split(",");
				// A size that is not supplied stays zero, and a non-numeric token makes parseInt
				// throw NumberFormatException.
				int[] cropSize = new int[2];
				
				int i = 0;

				// Values past the width and height are left out.
				while(i < token.length && i < cropSize.length) {
					cropSize[i] = Integer.parseInt(token[i].trim());
					i++;
				}
				
				dw = new BitmapDrawable(cropCenterBitmap(((BitmapDrawable)dw).getBitmap(), cropSize[0], cropSize[1]));

			}
		}

		// Corners are rounded after cropping. The background and auto width/height are set between
		// preUpdateImage and postUpdateImage.
		super.preUpdateImage(key, super.roundCornerImage(dw));
		getImgView().setBackgroundDrawable(defaultDw); // imgview에 default drawable 설정
		initAutoWidthHeight(getImgView());

		super.postUpdateImage(key, path);
	}

	@Override
	public float getMOMLAutoSize(int dimension) {
		String defaultImgUrl = MOMLMisc.resolveUrl(uiElement.getRelativePath(),
				getAttrValue("defaultImg"));

		// image use. file path(contains relative path)
		if (MOMLMisc.isNotEmpty(defaultImgUrl)) {
			InputStream iStream = null;
			// The policy is relaxed so the resource can be read on the calling thread, and it is
			// put back once the size is computed.
			StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
			iStream = getMomlContext().getResFileManager().getResource(defaultImgUrl);

			float retValue = -1;

			if(iStream != null) {

				// read only the image bounds
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Only outWidth and outHeight are filled and no pixels are allocated.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(
						new BufferedInputStream(new WrappedInputStream(iStream)), 
						null, options);

				int rw = options.outWidth;
				int rh = options.outHeight;
				try { iStream.close(); } catch (IOException e) { }

				// For example, in mode 1 a 200x100 image with parent width ratio 2 and layout
				// height 40 gives 200/2*40/100 = 40.
				switch(getAutoSizeMode()) {
				case 3:
					if(dimension == 2) {
						retValue = (float)rw/getParentWidthRatio();
					}
					else if(dimension == 3) {
						float heightRatio = getParentHeightRatio();
						retValue = (float)rh/heightRatio;
					}
					break;
				case 1:
					// width from the layout height, keeping the image aspect ratio
					if(dimension == 2) {
						float layoutHeight = getMomlUpdateLayoutValues()[3];
						retValue = (float)rw/getParentWidthRatio()*layoutHeight/(float)rh;
					}
					break;
				case 2:
					// height from the layout width, keeping the image aspect ratio
					if(dimension == 3) {
						float layoutWidth = getMomlUpdateLayoutValues()[2];
						float heightRatio = getParentHeightRatio();
						retValue = (float)rh/heightRatio*layoutWidth/(float)rw;
					}
					break;

				default:
				}
			}

			StrictMode.setThreadPolicy(oldPolicy);

			// A result of -1 remains when no stream is found, the mode has no case or the
			// dimension does not match that case, and then the superclass size is used.
			if(retValue >= 0)
				return retValue;
		}
		return super.getMOMLAutoSize(dimension);
	}

	@Override
	public void setDefaultImg(String value) {
		// a change outside of layout needs a new layout for auto sized images
		if(inLayout == false) {
			switch(getAutoSizeMode()) {
			case 1:
			case 2:
			case 3:
				invalidateMomlLayout();
			}
		}

		super.setDefaultImg(value);
	}
	
	/**
	 * True only while super.onLayout runs, so that setDefaultImg can tell layout-time calls apart.
	 */
	private boolean inLayout;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		inLayout = true;
		super.onLayout(changed, l, t, r, b);
		inLayout = false;
	}
	
	@Override
	protected final String getDefaultAttrValue(String attrKey) {
		return null;
	}

	public static ObjectApiInfo objApiInfo;

	/**
	 * Built on first call from the superclass and kept in a static field shared by every instance.
	 */
	public static ObjectApiInfo getObjectApiInfo() {
		if(objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("IMAGE", "1.0.0", "1.0.0", "", MOMLUIImage.class.getSuperclass());
		}
		return objApiInfo;
	}

}
