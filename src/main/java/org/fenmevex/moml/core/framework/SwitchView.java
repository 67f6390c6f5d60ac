/*
 * Toggle switch drawn from one bitmap that is shifted sideways by the offset. Touches drag the
 * offset within 0 to the slide range. On release, a short tap toggles the state, and a longer drag
 * settles on the nearer side. The slide is animated by SwitchHandler messages (0 toward checked, 1
 * toward unchecked), which update the offset and notify the listener when they finish.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import org.fenmevex.moml.framework.pub.ui.MOMLBaseSwitch;

public final class SwitchView extends View {
    SwitchStateListener listener;
    MOMLBaseSwitch switchView;
    private float touchStartX = 0.0f;
    private long touchStartTime = 0;
    /**
     * Read and written by SwitchHandler as it animates; 0 is the unchecked position and the slide
     * range is the checked position.
     */
    float offset = 0.0f;
    private Bitmap bitmap = null;
    private int lastDelta = 0;
    private boolean checked = false;
    /**
     * Built in the constructor with SwitchHandler's Handler(), so animation steps run on the
     * Looper of the thread that creates the view.
     */
    Handler animHandler = new SwitchHandler(this);

    public SwitchView(MOMLBaseSwitch switchView, Context context, Bitmap bitmap) {
        super(context);
        this.switchView = switchView;
        this.bitmap = bitmap;
    }

    public final void setOffset(float o) {
        this.offset = o;
    }

    public final void setListener(SwitchStateListener listener) {
        this.listener = listener;
    }

    public final void setChecked(boolean val) {
        this.checked = val;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // With range 40, offset 0 draws the bitmap at x=-40 and offset 40 draws it at x=0.
        canvas.drawBitmap(this.bitmap, this.offset - MOMLBaseSwitch.getSlideRange(this.switchView), 0.0f, null);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // A press first snaps the offset to the current state, so a drag starts from the thumb's
        // resting position.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchStartTime = System.currentTimeMillis();
            if (this.checked) {
                this.offset = MOMLBaseSwitch.getSlideRange(this.switchView);
            } else {
                this.offset = 0.0f;
            }
            // The start point is stored relative to the offset, so during a move x - touchStartX
            // gives the new offset directly.
            this.touchStartX = ev.getX() - this.offset;
            this.lastDelta = 0;
            return true;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The offset is cut to whole pixels and then clamped to the range.
            this.offset = (int) (ev.getX() - this.touchStartX);
            this.lastDelta = (int) this.offset;
            this.offset = Math.min(Math.max(this.offset, 0.0f), MOMLBaseSwitch.getSlideRange(this.switchView));
            invalidate();
            return true;
        } else if (ev.getAction() != MotionEvent.ACTION_UP) {
            return false;
        } else {
            // lastDelta is the clamped position minus how far the finger actually moved, so it is
            // 0 for a tap that does not move.
            this.lastDelta = (int) ((this.touchStartX + this.offset) - ev.getX());
            // a short touch toggles the switch
            if (System.currentTimeMillis() - this.touchStartTime < 200) {
                // For a tap, a checked switch turns off unless the finger moved right (lastDelta <
                // 0), and an unchecked one turns on unless it moved left. A blocked tap still
                // returns true with no change.
                if (this.checked) {
                    if (this.lastDelta >= 0) {
                        this.checked = false;
                        this.animHandler.sendEmptyMessage(1);
                    }
                } else if (this.lastDelta <= 0) {
                    this.checked = true;
                    this.animHandler.sendEmptyMessage(0);
                }
                return true;
            } else if (this.offset == 0.0f) {
                // After a slow drag that ends exactly at one end, no animation is needed, so the
                // state is set and the listener is told directly.
                this.checked = false;
                this.listener.onStateChanged();
                return true;
            } else if (this.offset == MOMLBaseSwitch.getSlideRange(this.switchView)) {
                this.checked = true;
                this.listener.onStateChanged();
                return true;
            } else if (this.checked) {
                // Ties flip the state. With range 40 and offset 20, a checked switch goes off (20
                // is not > 20), and an unchecked one goes on (20 is not < 20).
                if (this.offset > MOMLBaseSwitch.getSlideRange(this.switchView) / 2) {
                    this.checked = true;
                    this.animHandler.sendEmptyMessage(0);
                } else {
                    this.checked = false;
                    this.animHandler.sendEmptyMessage(1);
                }
                return true;
            } else if (this.offset < MOMLBaseSwitch.getSlideRange(this.switchView) / 2) {
                // An unchecked switch dragged less than halfway animates back to off.
                this.checked = false;
                this.animHandler.sendEmptyMessage(1);
                return true;
            } else {
                // Otherwise it animates to on.
                this.checked = true;
                this.animHandler.sendEmptyMessage(0);
                return true;
            }
        }
    }
}
