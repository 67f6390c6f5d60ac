package org.fenmevex.moml.framework.ui.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

/**
 * Draws its bitmap at the size set, with one effect. Each getter sets its effect up and returns
 * this view; resetView() takes the effect off. The HDR, mono-plus and auto-balance getters take a
 * bitmap whose pixels already carry the effect.
 */
public class FilterEffectDrawView extends View
{
	private Bitmap bitmap;
	private int width;
	private int height;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** Edges darkened towards the corners. */
	private boolean vignette;
	/** 0, or the factor the bitmap is shrunk by and drawn back up with, which blurs it. */
	private int blurFactor;

	public FilterEffectDrawView(Context context)
	{
		super(context);
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void resetView()
	{
		paint.setColorFilter(null);
		vignette = false;
		blurFactor = 0;
	}

	private static ColorMatrix saturation(float value)
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(value);
		return matrix;
	}

	private static ColorMatrix scale(float red, float green, float blue)
	{
		ColorMatrix matrix = new ColorMatrix();
		matrix.setScale(red, green, blue, 1f);
		return matrix;
	}

	/** Spreads the channels by factor around their middle, 128. */
	private static ColorMatrix contrast(float factor)
	{
		float offset = 128f * (1f - factor);
		return new ColorMatrix(new float[] {
				factor, 0, 0, 0, offset,
				0, factor, 0, 0, offset,
				0, 0, factor, 0, offset,
				0, 0, 0, 1, 0 });
	}

	private View withMatrix(ColorMatrix matrix)
	{
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		return this;
	}

	public View getNoneView()
	{
		return this;
	}

	public View getGrayScaleView()
	{
		return withMatrix(saturation(0f));
	}

	public View getSepiaView()
	{
		ColorMatrix matrix = saturation(0f);
		matrix.postConcat(scale(1f, 0.89f, 0.71f));
		return withMatrix(matrix);
	}

	/** Warmer: red up, blue down. */
	public View getColorBalanceView()
	{
		return withMatrix(scale(1.1f, 1f, 0.9f));
	}

	public View getVignetteView()
	{
		vignette = true;
		return this;
	}

	/** Faded, yellowed colours with dark edges. */
	public View getVintageView()
	{
		ColorMatrix matrix = saturation(0.5f);
		matrix.postConcat(scale(1f, 0.9f, 0.75f));
		vignette = true;
		return withMatrix(matrix);
	}

	public View getBlurView()
	{
		blurFactor = 8;
		return this;
	}

	public View getColorfulView()
	{
		return withMatrix(saturation(1.8f));
	}

	/** Strong contrast and saturation with dark edges. */
	public View getLomoView()
	{
		ColorMatrix matrix = contrast(1.4f);
		matrix.postConcat(saturation(1.3f));
		vignette = true;
		return withMatrix(matrix);
	}

	public View getHdrView(Bitmap sharpened)
	{
		bitmap = sharpened;
		return this;
	}

	public View getMonoPlusView(Bitmap toned)
	{
		bitmap = toned;
		return this;
	}

	public View getAutoBalanceView(Bitmap stretched)
	{
		bitmap = stretched;
		return this;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (bitmap == null) {
			return;
		}
		Rect bounds = new Rect(0, 0, width, height);
		Bitmap source = bitmap;
		if (blurFactor > 0) {
			source = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / blurFactor), Math.max(1, bitmap.getHeight() / blurFactor), true);
		}
		canvas.drawBitmap(source, null, bounds, paint);
		if (vignette) {
			Paint edges = new Paint();
			edges.setShader(new RadialGradient(width / 2f, height / 2f, Math.max(1f, Math.max(width, height) * 0.75f),
					new int[] { 0x00000000, 0xB0000000 }, new float[] { 0.5f, 1f }, Shader.TileMode.CLAMP));
			canvas.drawRect(bounds, edges);
		}
	}
}
