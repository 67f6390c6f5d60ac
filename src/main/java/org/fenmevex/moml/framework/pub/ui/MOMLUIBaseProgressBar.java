/*
 * Holds a progress bar's range and position, and draws them with MOMLUISeekBar, a view filling its
 * parent that reads the outer object's max and progress on each draw. The thumb nine-patch is
 * stretched across the whole width. The track nine-patch then covers the part from the left edge
 * to progress times width over max, both centred vertically. A colour other than white, set
 * through setProgressColorFilter, tints only the track.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ControlHost;

/**
 * The numbers a progress bar shows: its range (0 to max) and its position in it.
 */
public class MOMLUIBaseProgressBar
{
	/**
	 * The value that fills the whole width; the view draws no progress while it is 0 or less.
	 */
	protected int max;
	protected int progress;

	public static class MOMLUISeekBar extends View
	{
		private MOMLUIBaseProgressBar progressBar;
		private Paint paint;
		private Bitmap trackBitmap;
		private Bitmap thumbBitmap;
		private NinePatch trackPatch;
		private NinePatch thumbPatch;
		private float scale;
		private float progress = 0;
		private int colorFilter = Color.WHITE;
	
		public MOMLUISeekBar(MOMLUIBaseProgressBar control, ControlHost controlHost, Bitmap trackBitmapSource, Bitmap thumbBitmapSource)
		{
			super(controlHost.getContext());
		
			progressBar = control;
			trackBitmap = trackBitmapSource;
			thumbBitmap = thumbBitmapSource;
		
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			this.setLayoutParams(layoutParams);
			paint = new Paint();
			paint.setColor(Color.RED);
		
			trackPatch = new NinePatch(trackBitmap, trackBitmap.getNinePatchChunk(), "" );
			thumbPatch = new NinePatch(thumbBitmap, thumbBitmap.getNinePatchChunk(), "" );
		}
	
		@Override
		protected void onDraw(Canvas canvas)
		{
			if(progressBar.max > 0)
			{
				// Pixels per unit: a 200-pixel view with max 50 gives 4, so progress 10 fills 40
				// pixels.
				scale = (float)(getWidth()) / progressBar.max;
				progress = scale * progressBar.progress;
			
				if(progress >= 0)
					progress = 0;
			
				progress = scale * progressBar.progress;
			}
			else
			{
				scale = 0;
				progress = 0;
			}
		
			// Top offsets that centre each bitmap: a 40-pixel view and a 10-pixel bitmap give 15.
			int trackHeight = (getHeight() - trackBitmap.getHeight()) / 2;
			int thumbHeight = (getHeight() - thumbBitmap.getHeight()) / 2;
			thumbPatch.draw(canvas, new Rect(0, thumbHeight, getWidth(), thumbHeight + thumbBitmap.getHeight() ), paint);
		
			if (colorFilter != Color.WHITE) {
				// A zero multiplier plus the colour as the added part gives each track pixel the
				// filter's RGB, keeping its alpha.
				LightingColorFilter filter = new LightingColorFilter(0x00000000, colorFilter);
				paint.setColorFilter(filter);
			}
		
			// A progress under one pixel, or negative, draws the track with zero width.
			if((int)progress > 0)
				trackPatch.draw(canvas, new Rect(0, trackHeight, (int)progress, trackHeight + trackBitmap.getHeight()), paint);
			else
				trackPatch.draw(canvas, new Rect(0, trackHeight, 0, trackHeight + trackBitmap.getHeight()), paint);
		
			// Cleared so the thumb, drawn first on the next pass, stays untinted.
			paint.setColorFilter(null);
		}

		/**
		 * Takes effect on the next draw; nothing here asks for one.
		 */
		public void setProgressColorFilter(int filter) {
		    colorFilter = filter;
	    }
	}
}
