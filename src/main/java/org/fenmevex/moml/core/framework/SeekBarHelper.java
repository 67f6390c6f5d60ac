package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.io.InputStream;

import org.fenmevex.moml.framework.pub.ui.MOMLUIBaseProgressBar;

/**
 * The bar of a SLIDER, in the style it was made with: "iOS" draws the framework's nine-patch
 * bar and fill, any other style is Android's SeekBar, which the user can drag.
 */
public final class SeekBarHelper extends MOMLUIBaseProgressBar {
    private static final String ART = "embed:/org_fenmevex_moml_framework/seekbar/";
    private final SeekBar seekBar;
    private final MOMLUIBaseProgressBar.MOMLUISeekBar drawnBar;

    public SeekBarHelper(org.fenmevex.moml.framework.pub.ui.MOMLUISeekBar host, String style) {
        if ("iOS".equals(style)) {
            seekBar = null;
            drawnBar = new MOMLUIBaseProgressBar.MOMLUISeekBar(this, host, bitmap(host, "track.png"), bitmap(host, "thumb.png"));
            host.addView(drawnBar);
        } else {
            drawnBar = null;
            seekBar = new SeekBar(host.getWindowContext());
            host.addView(seekBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private static Bitmap bitmap(org.fenmevex.moml.framework.pub.ui.MOMLUISeekBar host, String name) {
        InputStream input = host.getMomlContext().getResFileManager().getResource(ART + name);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // read already
            }
        }
    }

    private View view() {
        return seekBar != null ? seekBar : drawnBar;
    }

    /** Accepted when not negative; the position is kept within the new range. */
    public boolean setMax(int max) {
        if (max < 0) {
            return false;
        }
        this.max = max;
        progress = Math.min(progress, max);
        if (seekBar != null) {
            seekBar.setMax(max);
        }
        view().invalidate();
        return true;
    }

    /** Accepted when within 0 to max. */
    public boolean setProgress(int progress) {
        if (progress < 0 || progress > max) {
            return false;
        }
        this.progress = progress;
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
        view().invalidate();
        return true;
    }

    /** Where the user left the bar, or where it was set. */
    public int getProgress() {
        return seekBar != null ? seekBar.getProgress() : progress;
    }

    /** The filled part of the bar takes the colour. */
    public void setProgressColor(int color) {
        if (seekBar != null) {
            seekBar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            drawnBar.setProgressColorFilter(color);
        }
        view().invalidate();
    }
}
