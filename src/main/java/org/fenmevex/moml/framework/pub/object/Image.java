/*
 * width and height each call bounds, which gets a stream from the context's resource file manager
 * and decodes only the header into fresh Options, so one image is opened once per call. The API
 * info listing both one-argument methods is built on the first request and shared after that.
 */
package org.fenmevex.moml.framework.pub.object;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The script object "image": width(url) and height(url) of the image at a MOML URL, in pixels; -1,
 * and reported, when it cannot be read.
 */
public class Image
{
	private final MOMLContext momlContext;

	public Image(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	public int width(String url)
	{
		return bounds(url).outWidth;
	}

	public int height(String url)
	{
		return bounds(url).outHeight;
	}

	/** Only the size is decoded. */
	private BitmapFactory.Options bounds(String url)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Both sizes start at -1 so a failed decode still reads as -1; a null stream returns at
		// once with -1 and no error set.
		options.outWidth = -1;
		options.outHeight = -1;
		try {
			InputStream image = momlContext.getResFileManager().getResource(url);
			if (image == null) {
				return options;
			}
			try {
				BitmapFactory.decodeStream(image, null, options);
			} finally {
				image.close();
			}
		} catch (IOException e) {
			momlContext.setError("image.read", e.toString(), url);
		}
		return options;
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("image", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("width", null, 1, "1.0.0", "1.0.0", "");
			objApiInfo.registerMethod("height", null, 1, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
