/*
 * Draws a label's default image through a BitmapFilter that rounds its corners, and sets the
 * result as the image view's background between the parent's preUpdateImage and postUpdateImage
 * calls. A defaultImg beginning with "#" becomes a gradient drawable, which is rasterized at the
 * label's MOML size and then rounded. Any other defaultImg filters the inherited defaultDw with
 * the radius, corner mask and filterType. With no defaultImg, defaultDw is set unchanged.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.fenmevex.moml.core.framework.BitmapFilter;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

public class MOMLUIShapeLabel extends MOMLUILabel {

	private BitmapFilter shapeRenderer = null;
	private MOMLContext momlContext = null;
	private Bitmap scaledBitmap = null;
	private Bitmap roundedBitmap = null;

	public MOMLUIShapeLabel(MOMLContext momlContext, MOMLUIFrameLayout parent,
			WindowElement uiEle) {
		super(momlContext, parent, uiEle);

		String defaultImage = uiEle.getAttrValue("defaultImg");
		// Any defaultImg, whether a color or an image, clears the control view's own background
		// color.
		if (defaultImage != null) {
			getCtrlView().setBackgroundColor(Color.TRANSPARENT);
		}
		shapeRenderer = new BitmapFilter(getWindowContext());
		this.momlContext = momlContext;
	}

	private static String[] splitByDelimiter(String strData, String strDelimiter) {

		// split takes a regular expression, so "," is matched literally. The parts are not
		// trimmed: "true, false" yields " false".
		return (strData.split(strDelimiter));
	}

	@Override
	public void updateImage(String src, Drawable drawRes, String url) {
		super.preUpdateImage(src, drawRes);

		/*
		 * Filter parameters
		 */
		String filterType = getAttrValue("filterType");
		// The radius falls back to "0" when roundValue is missing or empty.
		String radius = (getAttrValue("roundValue") != null && !getAttrValue(
				"roundValue").isEmpty()) ? getAttrValue("roundValue") : "0";
		String[] arrRoundMask = { "true", "true", "true", "true" };
		// roundRect replaces the four-entry default mask with however many comma-separated parts
		// it has.
		if (getAttrValue("roundRect") != null)
			arrRoundMask = splitByDelimiter(getAttrValue("roundRect"), ",");

		String defaultImage = getAttrValue("defaultImg");
		String gradient = getAttrValue("gradient");

		CallContext cc = new CallContext(this);

		if (defaultImage != null && defaultImage.startsWith("#")) {
			Drawable d = BitmapFilter.createGradientDrawable(defaultImage,
					gradient);
			scaledBitmap = BitmapFilter.drawableToBitmap(d,
					(int) this.getMOMLWidth(cc), (int) this.getMOMLHeight(cc));
			// This branch passes null in place of filterType.
			roundedBitmap = shapeRenderer.filterBitmap(scaledBitmap, radius,
					arrRoundMask, null);
			d = new BitmapDrawable(this.getResources(), roundedBitmap);
			getImgView().setBackgroundDrawable(d);
		} else if (defaultImage != null && !defaultImage.startsWith("#")) {
			// When defaultDw is null, the image view's background is left as it was.
			if (defaultDw != null) {
				Drawable d = shapeRenderer.filterDrawable(defaultDw, radius,
						arrRoundMask, filterType);
				getImgView().setBackgroundDrawable(d);
			}
		} else {
			getImgView().setBackgroundDrawable(defaultDw);
		}

		super.postUpdateImage(src, url);
	}
}
