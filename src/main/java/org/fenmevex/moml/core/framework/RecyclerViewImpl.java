/*
 * A RecyclerView subclass that a LIST2 uses to show its rows, built from an Android context.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * The RecyclerView of a LIST2.
 */
public final class RecyclerViewImpl extends RecyclerView {
    public RecyclerViewImpl(MOMLUIList2 list, Context context) {
        super(context);
    }
}
