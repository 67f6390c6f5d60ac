package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.core.framework.GLRenderer;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * A control drawn by the native GL library on a GL surface, redrawn when asked. Script calls to
 * it go to the native side; the native side runs scripts, reads and sets the control's attributes,
 * raises its events and asks for images as textures.
 */
public class MOMLUIGLControl extends ControlHost implements FunctionHandler
{
	private final GLSurfaceView glView;
	private final GLRenderer renderer;
	/** Texture requests not loaded yet, by image key: number, size, alpha, background. */
	private final Map<String, int[]> textureRequests = Collections.synchronizedMap(new HashMap<String, int[]>());
	private int textureCount;

	public MOMLUIGLControl(MOMLContext context, MOMLUIFrameLayout parent, WindowElement element)
	{
		super(context, parent, element);
		renderer = new GLRenderer(this);
		glView = new GLSurfaceView(getWindowContext());
		glView.setRenderer(renderer);
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		ctrlView = glView;
		addView(glView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean callObjectFunction(String name, Return ret, Object[] params)
	{
		return renderer.callObjectFunction(name, ret, params);
	}

	/** The native side is set up: touches reach it from now on. */
	public void controlInitFinished()
	{
		renderer.setReady();
	}

	public void requestRender()
	{
		glView.requestRender();
	}

	/**
	 * The image at path (relative to the page) as the next texture: size by size pixels, drawn with
	 * alpha (0 to 255) over the background colour.
	 */
	public void requestTexture(final int size, String path, int alpha, int background)
	{
		final String key = "texture" + (++textureCount);
		textureRequests.put(key, new int[] {textureCount, size, alpha, background});
		final String url = MOMLMisc.resolveUrl(uiElement.getRelativePath(), path);
		momlContext.mainUIHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				imgCache.requestImage(momlContext, url, key, size, size, "SHOW");
			}
		});
	}

	/** Textures asked for before this are not delivered. */
	public void clearTextLoadingRequest()
	{
		textureRequests.clear();
	}

	@Override
	public void updateImage(String key, Drawable drawable, String path)
	{
		final int[] request = textureRequests.remove(key);
		if (request == null) {
			super.updateImage(key, drawable, path);
			return;
		}
		if (!(drawable instanceof BitmapDrawable)) {
			return;
		}
		Bitmap image = ((BitmapDrawable) drawable).getBitmap();
		final Bitmap texture = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(texture);
		canvas.drawColor(request[3]);
		Paint paint = new Paint();
		paint.setAlpha(request[2]);
		canvas.drawBitmap(image, 0, 0, paint);
		glView.queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				renderer.uploadBitmap(request[0], texture, request[1], request[1]);
			}
		});
	}

	/** Runs the script on the main thread, in this control. */
	public void functionExecute(final String script)
	{
		momlContext.mainUIHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				ScriptEvaluator.evaluate(new CallContext(MOMLUIGLControl.this), script);
			}
		});
	}

	/** The text the script function gives, cut into entries at each format (the separator). */
	public String[] getDataList(String function, String format)
	{
		return ScriptEvaluator.evaluate(new CallContext(this), function).split(Pattern.quote(format));
	}

	/** Binds the control to the page's data source that the JSON object's id names. */
	public void setDataSource(String json) throws JSONException
	{
		setDataSource(new CallContext(this), new JSONObject(json).getString("id"));
	}

	@Override
	public void destroyView()
	{
		renderer.nativeControl.onDestroy();
		super.destroyView();
	}
}
