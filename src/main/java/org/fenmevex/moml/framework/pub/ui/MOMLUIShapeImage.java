/*
 * Image object whose default image is drawn with rounded corners and an optional filter through
 * BitmapFilter. updateImage reads the corner, filter and gradient attributes and picks one of
 * three paths. A "#" color becomes a gradient bitmap shaped with no filter, any other defaultImg
 * shapes the loaded drawable with filterType, and a missing defaultImg sets the loaded drawable
 * unchanged. imageFilter reshapes with a new filter, using the values stored by the last
 * updateImage.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.fenmevex.moml.core.framework.BitmapFilter;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * 
 * 
 * 이미지 자리차기 효과 지원컨트롤
 * 
 */
public class MOMLUIShapeImage extends MOMLUIImage {
	private BitmapFilter shapeHelper = null;
	private MOMLContext momlContext = null;

	private String roundValue = "0";
	private String[] roundRectValues = { "true", "true", "true", "true" };
	private Bitmap defaultBitmap = null;
	private Bitmap shapedBitmap = null;
	/**
	 * Saved by updateImage so that imageFilter can tell a color default from an image default.
	 */
	private String defaultImgValue = null;

	public MOMLUIShapeImage(MOMLContext momlContext,
			MOMLUIFrameLayout superView, WindowElement uiElement) {
		super(momlContext, superView, uiElement);

		shapeHelper = new BitmapFilter(this.getWindowContext());

		this.momlContext = momlContext;
	}

	private static String[] splitCsv(final String str, final String sep) {
		return str.split(sep);
	}

	/**
	 * Pressed is added first because a StateListDrawable uses the first state that matches. The
	 * second entry covers every state that is not pressed.
	 */
	public StateListDrawable bitmapImageChange(Bitmap nImage, Bitmap pImage) {
		BitmapDrawable drawableNormal = new BitmapDrawable(nImage);
		BitmapDrawable drawablePressed = new BitmapDrawable(pImage);

		StateListDrawable bd = new StateListDrawable();
		bd.addState(new int[] { android.R.attr.state_pressed }, drawablePressed);
		bd.addState(
				new int[] { -android.R.attr.state_pressed },
				drawableNormal);

		return bd;
	}

	public static ObjectApiInfo objApiInfo = null;

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SHAPEIMAGE",
					"1.1.2", "1.1.2", "",
					MOMLUIShapeImage.class.getSuperclass());

			// Registers a one-argument imageFilter for the SHAPEIMAGE type.
			objApiInfo.registerMethod("imageFilter", null, 1, "1.1.2",
					"1.1.2", "");
		}
		return objApiInfo;
	}

	@Override
	public void imageFilter(String filterType) {
		// 색상지정일때는 동작하지 않음.
		if (defaultImgValue == null || defaultImgValue.isEmpty()
				|| defaultImgValue.startsWith("#")) {
			return;
		}

		Drawable newdefaultDw = shapeHelper.filterDrawable(defaultDw,
				roundValue, roundRectValues, filterType);

		this.getImgView().setBackgroundDrawable(newdefaultDw);
	}

	@Override
	public void updateImage(String imgAttr, Drawable dw, String path) {
		super.preUpdateImage(imgAttr, dw);

		if (getAttrValue("roundValue") != null
				&& !getAttrValue("roundValue").isEmpty()) {
			roundValue = getAttrValue("roundValue");
		}

		String filterType = getAttrValue("filterType");

		if (getAttrValue("roundRect") != null) {
			roundRectValues = splitCsv(getAttrValue("roundRect"),
					",");
		}

		defaultImgValue = getAttrValue("defaultImg");
		String gradient = getAttrValue("gradient");

		CallContext context = new CallContext(this);

		// The color is drawn as a gradient at the MOML width and height, then shaped with only the
		// corner settings.
		if (defaultImgValue != null
				&& defaultImgValue.startsWith("#")) {

			defaultBitmap = BitmapFilter.drawableToBitmap(BitmapFilter
					.createGradientDrawable(defaultImgValue, gradient),
					(int) this.getMOMLWidth(context), (int) this.getMOMLHeight(context));

			shapedBitmap = shapeHelper.filterBitmap(defaultBitmap, roundValue,
					roundRectValues, null);

			Drawable drawable = new BitmapDrawable(this.getResources(),
					shapedBitmap);
			this.getImgView().setBackgroundDrawable(drawable);
			
		} else if (defaultImgValue != null
				&& !defaultImgValue.startsWith("#")) {
			// When the drawable has not loaded, the background is left as it is.
			if (defaultDw != null) {
				Drawable newdefaultDw = shapeHelper.filterDrawable(defaultDw,
						roundValue, roundRectValues, filterType);
				
				this.getImgView().setBackgroundDrawable(newdefaultDw);
			}
		} else {
			// Without a defaultImg value, the drawable is set without shaping and may be null.
			this.getImgView().setBackgroundDrawable(defaultDw);
		}

		// Runs after the background is set, on every path.
		initAutoWidthHeight(getImgView());
		super.postUpdateImage(imgAttr, path);
	}
}
