package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;

/**
 * A chart of series of values. Callers fill series, then call refresh, which gives each value of
 * the first series a slice style and, in mode 1, plays the intro: animationProgress (and the sweep
 * with it) goes from 0 to 1 in steps of 0.05, one a 16 ms frame.
 */
public class ChartBaseView extends View {
    /** The paints every part of a chart shares. */
    static final class Paints {
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint textShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint backgroundPaint = new Paint();
    }

    private static final int[] COLORS = {0xFF3366CC, 0xFFDC3912, 0xFFFF9900, 0xFF109618, 0xFF990099, 0xFF0099C6};

    public final ArrayList<DataSeries> series = new ArrayList<DataSeries>();
    final ArrayList<SliceStyle> sliceStyles = new ArrayList<SliceStyle>();
    final Paints paints = new Paints();
    /** 1 once the intro is done. */
    float animationProgress = 1.0F;
    /** Where the intro's sweep edge is, 0 to 1. */
    float sweepProgress = 1.0F;
    private int mode;

    private final Runnable introStep = new Runnable() {
        @Override
        public void run() {
            animationProgress = Math.min(1.0F, animationProgress + 0.05F);
            sweepProgress = animationProgress;
            invalidate();
            if (animationProgress < 1.0F) {
                postDelayed(this, 16);
            }
        }
    };

    public ChartBaseView(Context context) {
        super(context);
    }

    /** 1: refresh plays the intro; 0: the chart is drawn whole at once. */
    void setMode(int mode) {
        this.mode = mode;
    }

    /** Sets the shared paints up (highlights white at half alpha, labels centred, their shadows grey), then refreshes. */
    void initialize() {
        paints.highlightPaint.setColor(Color.WHITE);
        paints.highlightPaint.setAlpha(128);
        paints.textPaint.setTextAlign(Paint.Align.CENTER);
        paints.textShadowPaint.setTextAlign(Paint.Align.CENTER);
        paints.textShadowPaint.setColor(Color.GRAY);
        paints.backgroundPaint.setColor(Color.WHITE);
        refresh();
    }

    /** The whole view is the background; the chart takes it less the padding; no legend, so extra stays empty. */
    void layoutBounds(RectF chart, RectF background, RectF extra) {
        background.set(0, 0, getWidth(), getHeight());
        chart.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        extra.setEmpty();
    }

    void drawBackground(Canvas canvas, RectF bounds) {
        canvas.drawRect(bounds, paints.backgroundPaint);
    }

    /** Call after changing series: styles for the first series' values, then a redraw (with the intro in mode 1). */
    public void refresh() {
        sliceStyles.clear();
        int count = series.isEmpty() ? 0 : series.get(0).points.size();
        for (int i = 0; i < count; i++) {
            sliceStyles.add(new SliceStyle(COLORS[i % COLORS.length]));
        }
        removeCallbacks(introStep);
        if (mode == 1) {
            animationProgress = 0.0F;
            sweepProgress = 0.0F;
            post(introStep);
        }
        invalidate();
    }
}
