package org.fenmevex.moml.framework.pub.object;

import android.app.WallpaperManager;

import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The script object "wallPaper": set(url) makes the image at a MOML URL the device's wallpaper;
 * false, and reported, when it cannot be read or set.
 */
public class WallPaperManager
{
	private final MOMLContext momlContext;

	public WallPaperManager(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	public boolean set(String url)
	{
		try {
			InputStream image = momlContext.getResFileManager().getResource(url);
			if (image == null) {
				return false;
			}
			try {
				WallpaperManager.getInstance(momlContext.getMomlView().getContext()).setStream(image);
			} finally {
				image.close();
			}
			return true;
		} catch (IOException e) {
			momlContext.setError("wallPaper.set", e.toString(), url);
			return false;
		}
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("wallPaper", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("set", null, 1, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
