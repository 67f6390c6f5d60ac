package com.jalnovex.pointm.component.list.common;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out rows this many pixels beyond the visible area, so they are bound before they scroll in.
 * Until setExtraLayoutSpace is called the default space applies.
 */
public class PreCachingLayoutManager extends LinearLayoutManager {
    private int extraLayoutSpace = -1;

    public PreCachingLayoutManager(Context context) {
        super(context);
    }

    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        if (this.extraLayoutSpace < 0) {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        } else {
            extraLayoutSpace[0] = this.extraLayoutSpace;
            extraLayoutSpace[1] = this.extraLayoutSpace;
        }
    }
}
