/*
 * Slider object backed by a lazily created SeekBarHelper, which gets its style, max, progress and
 * progress color from attributes in setMOMLAttribute. The helper takes whatever styleName is set
 * when it is first created, and within setMOMLAttribute applyStyle sets that name before the first
 * helper access. The public setters write the new value back as an attribute only when the helper
 * reports that it accepted it.
 */
package org.fenmevex.moml.framework.pub.ui;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.SeekBarHelper;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.util.MOMLColor;

public class MOMLUISeekBar extends ControlHost {

	private SeekBarHelper seekBarHelper;

	private String styleName;

	public MOMLUISeekBar(MOMLContext momlContext, MOMLUIFrameLayout superView, WindowElement uiElement) {
		super(momlContext, superView, uiElement);

	}

	@Override
	protected final String getDefaultAttrValue(final String attrName) {
		if (attrName.equals("style")) {
			return "android";
		}
		return super.getDefaultAttrValue(attrName);
	}

	/**
	 * Any value other than "iOS" counts as the android style, and only then is defaultImg applied
	 * as a background color.
	 */
	private void applyStyle(final String style) {
		if (style.equals("iOS")) {
			styleName = "iOS";
		} else {
			styleName = "android";

			final String defaultImg = getAttrValue("defaultImg");
			if (defaultImg != null) {
				this.setBackgroundColor(MOMLColor.parseColor(defaultImg));
			}
		}
		getSeekBarHelper();
	}

	/**
	 * Set the range
	 * @param max - max value
	 */
	public void setMax(final int max) {
		// The max attribute is updated only when the helper accepts the new max.
		if (getSeekBarHelper().setMax(max)) {
			setAttrValue("max", String.valueOf(max));
		}
	}

	public void setProgress(final int progress) {
		// The progress attribute is updated only when the helper accepts the new value.
		if (getSeekBarHelper().setProgress(progress)) {
			setAttrValue("progress", String.valueOf(progress));
		}
	}

	public int getProgress() {
		return getSeekBarHelper().getProgress();
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();

		final String style = getAttrValue("style");
		applyStyle(style);

		final String max = parseLayoutAttrScript("max");
		final String progress = parseLayoutAttrScript("progress");

		// A missing or empty max becomes 100, and a missing progress also becomes 100, so a new
		// slider starts full. Text that is not a number throws NumberFormatException.
		if (max == null || max.equals("")) {
			getSeekBarHelper().setMax(100);
		} else {
			getSeekBarHelper().setMax(Integer.parseInt(max));
		}
		
		if (progress == null || progress.equals("")) {
			getSeekBarHelper().setProgress(100);
		} else {
			getSeekBarHelper().setProgress(Integer.parseInt(progress));
		}

		getSeekBarHelper();

		// 진행상태의 이미지 설정 (backgroundimage)
		setProgressImg(parseLayoutAttrScript("progressImg"));
	}

	public void setProgressImg(String progressImg) {
		// The attribute is stored even when it is not a color, and only color values reach the
		// helper.
		setAttrValue("progressImg", progressImg);
		if (MOMLColor.isColor(progressImg)) {
			getSeekBarHelper().setProgressColor(MOMLColor.parseColor(progressImg));
		}
	}

	public SeekBarHelper getSeekBarHelper() {
		// If this runs before applyStyle, the helper is built with a null style name.
		if (seekBarHelper == null) {
			seekBarHelper = new SeekBarHelper(this, styleName);
		}

		return seekBarHelper;
	}

	public static ObjectApiInfo objApiInfo = null;

	public static ObjectApiInfo getObjectApiInfo() {
		// Registered as SLIDER, with progress and max as script properties.
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("SLIDER", "1.1.2",
					"1.0.2", "", MOMLUISeekBar.class.getSuperclass());
			objApiInfo.registerProperty("progress", null,
					"1.0.2", "1.0.2", "");
			objApiInfo.registerProperty("max", null,
					"1.1.2", "1.1.2", "");
		}
		return objApiInfo;
	}
}
