/*
 * Button whose default and pressed backgrounds are rendered to bitmaps, given rounded corners and
 * optional filters by BitmapFilter, and joined into a pressed-state drawable. updateImage does the
 * work whenever an image attribute loads. When only defaultImg is set it first makes a dimmed
 * pressed copy, then reads the corner, filter and gradient attributes. It then builds each bitmap
 * either from a "#" color value drawn as a gradient or from the loaded drawable, at the button's
 * MOML width and height.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.fenmevex.moml.core.framework.BitmapFilter;
import org.fenmevex.moml.core.framework.PressedStateDrawable;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * 
 * 이미지 자리차기 효과 지원컨트롤
 * 
 */
public class MOMLUIShapeButton extends MOMLUIButton {

	private BitmapFilter shapeHelper = null;
	private MOMLContext momlContext = null;

	private String roundValue = "0";
	/**
	 * One flag per corner. A roundRect attribute replaces the whole array with its comma-split
	 * parts, so the length follows the attribute.
	 */
	private String[] roundRectValues = { "true", "true", "true", "true" };
	private Bitmap defaultBitmap = null;
	private Bitmap defaultShapedBitmap = null;
	private Bitmap pressedBitmap = null;
	private Bitmap pressedShapedBitmap = null;

	public MOMLUIShapeButton(MOMLContext momlContext,
			MOMLUIFrameLayout superView, WindowElement uiElement) {
		super(momlContext, superView, uiElement);

		// Clears the control view's background color whenever a defaultImg is given.
		if (uiElement.getAttrValue("defaultImg") != null) {
			this.getCtrlView().setBackgroundColor(Color.TRANSPARENT);
		}

		shapeHelper = new BitmapFilter(this.getWindowContext());

		this.momlContext = momlContext;
	}

	private static String[] splitCsv(final String str, final String sep) {
		return str.split(sep);
	}

	@Override
	protected final void onInitialUpdate() {
		super.onInitialUpdate();
	}

	/**
	 * 이벤트 설정하기
	 */
	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		// Attaches the listener to the inner control view rather than to this view.
		getCtrlView().setOnClickListener(listener);
	}

	@Override
	public void updateImage(String imgAttr, Drawable dw, String path) {
		super.preUpdateImage(imgAttr, dw);

		// With no pressedImg, the pressed drawable is the default bitmap multiplied by 0xFFCCCCCC,
		// which scales each color channel to 0xCC/0xFF, about 80%, and so darkens it.
		if (imgAttr.equals("defaultImg")
				&& !MOMLMisc.isNotEmpty(getAttrValue("pressedImg"))) {
			if (dw instanceof BitmapDrawable) {
				BitmapDrawable bdw = (BitmapDrawable) dw;
				BitmapDrawable newDw = new BitmapDrawable(this.getResources(),
						bdw.getBitmap());
				newDw.setColorFilter(new LightingColorFilter(0xFFCCCCCC, 1));
				pressedDw = new PressedStateDrawable(newDw);
			}
		}

		if (getAttrValue("roundValue") != null
				&& !getAttrValue("roundValue").isEmpty()) {
			roundValue = getAttrValue("roundValue");
		}

		String filterType = getAttrValue("defaultFilterType");

		String pressedfilterType = getAttrValue("pressedFilterType");

		String gradient = getAttrValue("gradient");

		if (getAttrValue("roundRect") != null) {
			roundRectValues = splitCsv(getAttrValue("roundRect"),
					",");
		}

		String defaultImgValue = getAttrValue("defaultImg");
		String pressedImgValue = getAttrValue("pressedImg");
		CallContext context = new CallContext(this);
		StateListDrawable stateDw = null;

		// Both drawables must be loaded. Otherwise stateDw stays null and the current background
		// is kept.
		if (defaultDw != null && pressedDw != null) {

			// A value starting with "#" is a color: the default is drawn as a gradient and shaped
			// with no filter. The value must not be empty, or charAt(0) throws.
			if (defaultImgValue != null
					&& defaultImgValue.charAt(0) == '#') {

				// defaultValue 는 설정이 되었지만 pressedValue 값이 없는 경우 defaultValue 로 대체
				if (pressedImgValue == null || pressedImgValue.isEmpty()) {
					pressedImgValue = defaultImgValue;
				}

				getDefaultBitmap(defaultImgValue, gradient, context);
				defaultShapedBitmap = getShapedBitmap(defaultBitmap, null);

				if (pressedImgValue.charAt(0) == '#') {
					getPressedBitmap(pressedImgValue, gradient, context);
					pressedShapedBitmap = getShapedBitmap(pressedBitmap, null);
				} else {
					// 프레스드 이미지 설정이 되어있을 때
					getPressedBitmap(pressedDw, context);
					pressedShapedBitmap = getShapedBitmap(pressedBitmap,
							pressedfilterType);
				}
			} else {
				// An image default uses the loaded drawable and is filtered with
				// defaultFilterType. The pressed side still becomes a gradient when pressedImg is
				// a color.
				getDefaultBitmap(defaultDw, context);
				defaultShapedBitmap = getShapedBitmap(defaultBitmap, filterType);

				if (pressedImgValue != null && !pressedImgValue.isEmpty()
						&& pressedImgValue.charAt(0) == '#') {
					getPressedBitmap(pressedImgValue, gradient, context);
					pressedShapedBitmap = getShapedBitmap(pressedBitmap, null);
				} else {
					// 프레스드 이미지 설정이 되어있을 때
					getPressedBitmap(pressedDw, context);
					pressedShapedBitmap = getShapedBitmap(pressedBitmap,
							pressedfilterType);
				}
			}

			stateDw = getStateDrawable(defaultShapedBitmap, pressedShapedBitmap);
		}

		if (stateDw != null) {
			this.getImgView().setBackgroundDrawable(stateDw);
		}

		// Runs on every path, whether or not the background was replaced.
		super.postUpdateImage(imgAttr, path);
	}

	private StateListDrawable getStateDrawable(Bitmap defaultBmp,
			Bitmap pressedBmp) {
		return BitmapFilter.createStateDrawable(defaultBmp, pressedBmp);
	}

	private void getDefaultBitmap(String defaultValue, String gradient,
			CallContext context) {
		defaultBitmap = BitmapFilter.drawableToBitmap(BitmapFilter
				.createGradientDrawable(defaultValue, gradient),
				(int) this.getMOMLWidth(context),
				(int) this.getMOMLHeight(context));
	}

	/**
	 * Renders the defaultDw field at the button's MOML size.
	 */
	private void getDefaultBitmap(Drawable defaultValue, CallContext context) {
		defaultBitmap = BitmapFilter.drawableToBitmap(defaultDw,
				(int) this.getMOMLWidth(context),
				(int) this.getMOMLHeight(context));
	}

	private void getPressedBitmap(String pressedValue, String gradient,
			CallContext context) {
		pressedBitmap = BitmapFilter.drawableToBitmap(BitmapFilter
				.createGradientDrawable(pressedValue, gradient),
				(int) this.getMOMLWidth(context),
				(int) this.getMOMLHeight(context));
	}

	/**
	 * Renders the pressedDw field at the button's MOML size.
	 */
	private void getPressedBitmap(Drawable pressedValue, CallContext context) {
		pressedBitmap = BitmapFilter.drawableToBitmap(pressedDw,
				(int) this.getMOMLWidth(context),
				(int) this.getMOMLHeight(context));
	}

	/**
	 * Uses the current roundValue and roundRectValues, so updateImage reads those attributes
	 * before any shaping.
	 */
	private Bitmap getShapedBitmap(Bitmap bitmap, String filterType) {
		return shapeHelper.filterBitmap(bitmap, roundValue, roundRectValues,
				filterType);
	}
}
