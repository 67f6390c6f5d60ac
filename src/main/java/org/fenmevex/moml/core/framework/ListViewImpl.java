/*
 * A plain ListView built on the given Android context, adding no behaviour of its own.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.widget.ListView;

import org.fenmevex.moml.framework.pub.ui.MOMLUIList;

/**
 * The ListView of a LIST.
 */
public final class ListViewImpl extends ListView {
    public ListViewImpl(MOMLUIList list, Context context) {
        super(context);
    }
}
