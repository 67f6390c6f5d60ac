/*
 * Draws the values of the first data series as a tilted, three-dimensional pie and lets the user
 * pick a slice by touch. onDraw squashes the canvas vertically by verticalScale and stacks shadow
 * arcs under the pie for depth. It then paints fills, selection and flash highlights, an optional
 * sweeping trail and percentage labels, with slice angles running clockwise from 12 o'clock. Once
 * animationProgress reaches 1, the depth layers are rendered into cacheBitmap and reused until
 * refresh, a new selection or a size change clears cacheValid. A touch goes through sliceAt to an
 * index, selects that slice and starts an AnimationTask thread.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;

import java.util.ArrayList;

public final class PieChartView extends ChartBaseView {
	/**
	 * -1 means no slice is selected; a selected slice is drawn pushed out from the centre once the
	 * reveal animation is complete.
	 */
	private int selectedIndex = -1;
	/**
	 * True while cacheBitmap holds the current depth layers; onDraw sets it only when
	 * animationProgress is 1.
	 */
	private boolean cacheValid;
	private Bitmap cacheBitmap;
	/**
	 * Depth of the pie's side as a fraction of the square's height; 0.1 gives 10 layers for a
	 * 100-pixel square.
	 */
	private Float shadowRatio = 0.1F;
	private Float verticalScale = 0.8F;
	/**
	 * new Handler() binds to the looper of the thread that constructs the view, so InvalidateTask
	 * runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * While this is true, scheduleRedraw posts nothing, so it has to be set back to false before
	 * another redraw can be posted.
	 */
	boolean posted;

	public PieChartView(Context context) {
		super(context);
		this.paints.textPaint.setColor(Color.rgb(0, 0, 0));
		setMode(1);
		initialize();
	}

	/**
	 * Largest square centred in bounds: 400 wide by 300 high at the origin gives a 300 square from
	 * x 50 to 350, with sizes truncated to ints.
	 */
	private static RectF toSquare(RectF bounds) {
		RectF square = new RectF();
		int width = (int) bounds.width();
		int height = (int) bounds.height();
		int size = Math.min(width, height);
		square.left = (bounds.left + (width - size) / 2);
		square.top = (bounds.top + (height - size) / 2);
		square.right = (square.left + size);
		square.bottom = (square.top + size);
		return square;
	}

	/**
	 * Returns the index of the slice under (x, y), or -1 outside the square or exactly on a
	 * border. With values 1, 1 and 2, the slices span 0 to 90, 90 to 180 and 180 to 360 degrees,
	 * so 135 degrees returns 1, while exactly 90 returns -1 because both comparisons are strict.
	 */
	private int sliceAt(float x, float y) {
		int notFound = -1;
		if ((this.series.size() == 0) || (this.series.get(0).points.size() == 0)) {
			return notFound;
		}
		ArrayList points = this.series.get(0).points;
		RectF chartBounds = new RectF();
		RectF backgroundBounds = new RectF();
		RectF extraBounds = new RectF();
		layoutBounds(chartBounds, backgroundBounds, extraBounds);
		RectF square = toSquare(chartBounds);
		// Undoes the vertical squash applied in onDraw so that the touch point lines up with the
		// unscaled square.
		float scaledY = y / this.verticalScale;
		if (!square.contains(x, scaledY)) {
			return notFound;
		}

		// angle measured clockwise from 12 o'clock
		double touchAngle = Math.atan2(x - square.centerX(), -(scaledY - square.centerY())) * 180.0D / Math.PI;
		if (touchAngle < 0.0D) {
			touchAngle += 360.0D;
		}
		float sum = sumValues();
		float startAngle = 0.0F;
		for (int i = 0; i < points.size(); i++) {
			DataPoint segment = (DataPoint) points.get(i);
			// NaN values get no slice and do not advance the angle, matching the way onDraw skips
			// them.
			if (!Float.isNaN(segment.value)) {
				float sweep = segment.value / sum * 360.0F;
				if ((touchAngle > startAngle) && (touchAngle < startAngle + sweep)) {
					return i;
				}
				startAngle += sweep;
			}
		}

		return -1;
	}

	/**
	 * Dropping the cache forces the pushed-out slice and its depth layers to be redrawn.
	 */
	private void setSelected(int index) {
		this.cacheValid = false;
		this.selectedIndex = index;
		invalidate();
	}

	private DataPoint getSlice(int index) {
		if (index < 0) {
			return null;
		}
		ArrayList<DataPoint> segments = this.series.get(0).points;
		return (index >= segments.size()) ? null : segments.get(index);
	}

	/**
	 * Each valid touch starts a new thread; -1 and indexes past the last point start nothing.
	 */
	private void startAnimation(int index) {
		DataPoint segment = getSlice(index);
		if (segment == null) {
			return;
		}
		new Thread(new AnimationTask(this).setIndex(index)).start();
	}

	/**
	 * Sum of the first series' non-NaN values, or 0 when there are none; each slice's sweep is its
	 * value divided by this total, times 360.
	 */
	private float sumValues() {
		int size = this.series.size();
		float sum = 0;
		if ((size != 0) && (this.series.get(0).points.size() != 0)) {
			ArrayList<DataPoint> segments = this.series.get(0).points;
			for (int j = 0; j < segments.size(); j++) {
				float value = segments.get(j).value;
				if (!Float.isNaN(value)) {
					sum += value;
				}
			}
		}
		return sum;
	}

	private int getSelected() {
		return this.selectedIndex;
	}

	private void scheduleRedraw() {
		if (!this.posted) {
			this.posted = true;
			this.handler.post(new InvalidateTask(this));
		}
	}

	/**
	 * Turns the slice's highlight on for onMillis and off for offMillis, blocking the calling
	 * thread throughout. Each toggle asks for a redraw through the handler, so run on the
	 * handler's own thread, the redraws would wait until this returns.
	 */
	final void flashSlice(int index, long onMillis, long offMillis) {
		try {
			SliceStyle style = this.sliceStyles.get(index);
			if (style != null) {
				style.highlighted = true;
				scheduleRedraw();
				Thread.sleep(onMillis);
				style.highlighted = false;
				scheduleRedraw();
				Thread.sleep(offMillis);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void refresh() {
		// The content may have changed, so the cached depth image is rebuilt on the next draw.
		this.cacheValid = false;
		super.refresh();
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		Canvas targetCanvas = canvas;
		RectF chartBounds = new RectF();
		RectF backgroundBounds = new RectF();
		RectF extraBounds = new RectF();
		layoutBounds(chartBounds, backgroundBounds, extraBounds);
		// The background is drawn before the empty check, so an empty chart still shows it.
		drawBackground(canvas, backgroundBounds);
		if ((this.series.size() == 0) || (this.series.get(0).points.size() == 0)) {
			return;
		}

		RectF square = toSquare(chartBounds);
		if ((square.width() < 0.0F) || (square.height() < 0.0F)) {
			return;
		}

		ArrayList<DataPoint> segments = this.series.get(0).points;
		// Everything after this is drawn with y squashed by verticalScale, including the cached
		// bitmap.
		canvas.scale(1.0F, this.verticalScale.floatValue());
		float sum = sumValues();
		// shadowSize is how far a selected slice moves out; a 300 square gives 20, plus 30 depth
		// layers from shadowRatio.
		float shadowSize = square.width() / 15.0F;
		int shadowOffsetY = (int) (square.height() * this.shadowRatio.floatValue());
		// The cache covers the chart area plus the deepest layer and the selected slice's offset,
		// so any size change makes it stale.
		int cacheWidth = (int) chartBounds.right;
		int cacheHeight = (int) (chartBounds.bottom + shadowOffsetY + shadowSize);
		if ((this.cacheBitmap != null)
				&& ((cacheWidth != this.cacheBitmap.getWidth()) || (cacheHeight != this.cacheBitmap.getHeight()))) {
			this.cacheValid = false;
		}

		if (!this.cacheValid) {
			// During the reveal the depth is drawn straight onto the view on every frame, and only
			// the finished pie is cached. The cache canvas is unscaled because drawBitmap later
			// goes through the scaled view canvas.
			if (this.animationProgress == 1.0F) {
				this.cacheValid = true;
				if ((this.cacheBitmap != null)
						&& ((cacheWidth != this.cacheBitmap.getWidth()) || (cacheHeight != this.cacheBitmap.getHeight()))) {
					this.cacheBitmap.recycle();
					this.cacheBitmap = null;
				}

				if (this.cacheBitmap == null) {
					this.cacheBitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_8888);
				}

				this.cacheBitmap.eraseColor(0);
				targetCanvas = new Canvas(this.cacheBitmap);
			}

			// 立体部分を一段ずつ描画
			for (int depth = shadowOffsetY; depth > 0; --depth) {
				// Android arc angles run clockwise from 3 o'clock, so 270 starts at 12 o'clock,
				// and startAngle - 270 is the angle already swept.
				float startAngle = 270.0F;
				for (int i = 0; i < this.series.get(0).points.size(); ++i) {
					DataPoint point = this.series.get(0).points.get(i);
					SliceStyle style = this.sliceStyles.get(i);
					if (!Float.isNaN(point.value)) {
						RectF sliceBounds = new RectF(square);
						float sweep = point.value / sum * 360.0F;
						if ((i == this.selectedIndex) && (this.animationProgress == 1.0F)) {
							// Pushes the selected slice out by shadowSize along its middle
							// direction; a slice from 0 to 90 degrees moves shadowSize * sin 45 to
							// the right and the same amount up.
							double angle = (startAngle - 270.0F + sweep / 2.0F) / 180.0F * Math.PI;
							sliceBounds.offset((float) Math.sin(angle) * shadowSize, -shadowSize * (float) Math.cos(angle));
						}

						RectF shadowBounds = new RectF(sliceBounds);
						// Each layer moves down by depth and right by depth / 30 in integer
						// division, so layer 30 shifts only 1 pixel to the right.
						shadowBounds.offset(depth / 30, depth);
						// Only the part already revealed is drawn: at progress 0.5, a slice from
						// 150 to 250 degrees shows 30 degrees.
						if (360.0F * this.animationProgress > startAngle - 270.0F) {
							float visibleSweep = Math.min(sweep, 360.0F * this.animationProgress - (startAngle - 270.0F));
							targetCanvas.drawArc(shadowBounds, startAngle, visibleSweep, true,
									style.shadowPaint);
						}

						startAngle += sweep;
					}
				}
			}
		}

		if (this.cacheValid) {
			// The cache is drawn before the slice tops so that they cover it.
			canvas.drawBitmap(this.cacheBitmap, 0.0F, 0.0F, null);
		}

		// 扇型描画
		float startAngle = 270.0F;
		for (int i = 0; i < segments.size(); ++i) {
			DataPoint point = segments.get(i);
			SliceStyle style = this.sliceStyles.get(i);
			if (!Float.isNaN(point.value)) {
				float sweep = point.value / sum * 360.0F;
				RectF sliceBounds = new RectF(square);
				if ((i == this.selectedIndex) && (this.animationProgress == 1.0F)) {
					double angle = (startAngle - 270.0F + sweep / 2.0F) / 180.0F * Math.PI;
					sliceBounds.offset((float) Math.sin(angle) * shadowSize, -shadowSize * (float) Math.cos(angle));
				}

				if (360.0F * this.animationProgress >= startAngle - 270.0F) {
					float visibleSweep = Math.min(sweep, 360.0F * this.animationProgress - (startAngle - 270.0F));
					canvas.drawArc(sliceBounds, startAngle, visibleSweep, true, style.fillPaint);
					// The selection overlay, like the pushed-out offset, appears only once the
					// reveal is finished.
					if ((this.animationProgress == 1.0F) && (getSelected() == i)) {
						canvas.drawArc(sliceBounds, startAngle, visibleSweep, true, style.selectedPaint);
					}

					if (style.highlighted) {
						canvas.drawArc(sliceBounds, startAngle, visibleSweep, true, this.paints.highlightPaint);
					}
				}

				if ((this.sweepProgress > 0.0F) && (this.sweepProgress < 1.0F)) {
					float sweepAngle = 360.0F * this.sweepProgress;
					for (float trail = 0.0F; trail < 30.0F; trail += 180.0F / square.width()) {
						float lineAngle = sweepAngle - trail;
						if ((sweepAngle >= startAngle - 270.0F) && (sweepAngle < startAngle + sweep - 270.0F)) {
							float radius = square.width() / 2.0F;
							double radians = lineAngle / 180.0F * Math.PI;
							float dx = (float) Math.sin(radians) * radius;
							float dy = -radius * (float) Math.cos(radians);
							int alpha = (int) ((30.0F - trail) * 155.0F / 30.0F);
							this.paints.highlightPaint.setAlpha(0 + alpha);
							canvas.drawLine(sliceBounds.centerX(), sliceBounds.centerY(), sliceBounds.centerX() + dx,
									sliceBounds.centerY() + dy, this.paints.highlightPaint);
						}
					}

					// Restores the alpha that the trail loop changed, since flash highlights use
					// the same paint.
					this.paints.highlightPaint.setAlpha(128);
				}

				startAngle += sweep;
			}
		}

		// 割合ラベル描画
		startAngle = 270.0F;
		for (int i = 0; i < segments.size(); ++i) {
			DataPoint point = segments.get(i);
			if (!Float.isNaN(point.value)) {
				float sweep = point.value / sum * 360.0F;
				RectF sliceBounds = new RectF(square);
				if ((i == this.selectedIndex) && (this.animationProgress == 1.0F)) {
					double angle = (startAngle - 270.0F + sweep / 2.0F) / 180.0F * Math.PI;
					sliceBounds.offset((float) Math.sin(angle) * shadowSize, -shadowSize * (float) Math.cos(angle));
				}

				float elapsed = startAngle - 270.0F;
				if (360.0F * this.animationProgress >= elapsed) {
					float visibleSweep = Math.min(sweep, 360.0F * this.animationProgress - elapsed);
					// Labels appear only on fully revealed slices of at least 1 percent, placed
					// two thirds of the radius out along the middle angle.
					if ((this.animationProgress == 1.0D) || (visibleSweep >= sweep)) {
						if (point.value / sum >= 0.01F) {
							float labelRadius = sliceBounds.width() / 2.0F * 2.0F / 3.0F;
							double angle = (elapsed + sweep / 2.0F) / 180.0F * Math.PI;
							float labelX = sliceBounds.centerX() + (float) Math.sin(angle) * labelRadius;
							float labelY = sliceBounds.centerY() - labelRadius * (float) Math.cos(angle);
							// Text grows with the slice: a 300-wide square and a 25 percent slice
							// give 300 / 30 * (1 + 0.25 * 6) = 25, and the percentage rounds half
							// up, so 12.5 shows as 13%.
							float textSize = sliceBounds.width() / 30.0F * (sweep / 360.0F * 6.0F + 1.0F);
							double percent = 100.0F * sweep / 360.0F;
							String lab = (int) (percent + 0.5D) + "%";
							float baseline = labelY + textSize / 2.0F;
							this.paints.textPaint.setTextSize(textSize);
							this.paints.textShadowPaint.setTextSize(textSize);
							// The shadow text is drawn first, 1 to the right and 2 down, so the
							// main text sits on top of it.
							canvas.drawText(lab, labelX + 1.0F, baseline + 2.0F, this.paints.textShadowPaint);
							canvas.drawText(lab, labelX, baseline, this.paints.textPaint);
						}
					}
				}

				startAngle += sweep;
			}
		}
	}

	@Override
	protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// A miss yields -1, which clears the selection and starts no animation.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int sliceId = sliceAt(event.getX(), event.getY());
			setSelected(sliceId);
			startAnimation(sliceId);
		}

		return super.onTouchEvent(event);
	}
}
