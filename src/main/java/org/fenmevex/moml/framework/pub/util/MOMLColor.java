package org.fenmevex.moml.framework.pub.util;

import android.graphics.Color;

/**
 * Colours as markup writes them: "#rgb", "#rrggbb", "#aarrggbb" or a colour name.
 */
public class MOMLColor
{
	/** What parseColor returns for text that is no colour. */
	public static final int INVALID = 12246017;

	public static int parseColor(String value)
	{
		if (value == null) {
			return INVALID;
		}
		String text = value.trim();
		if (text.length() == 4 && text.charAt(0) == '#') {
			text = "#" + text.charAt(1) + text.charAt(1) + text.charAt(2) + text.charAt(2) + text.charAt(3) + text.charAt(3);
		}
		try {
			return Color.parseColor(text);
		} catch (IllegalArgumentException e) {
			return INVALID;
		}
	}

	public static boolean isColor(String value)
	{
		return parseColor(value) != INVALID;
	}
}
