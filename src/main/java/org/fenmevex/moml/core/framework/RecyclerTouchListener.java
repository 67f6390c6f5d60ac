package org.fenmevex.moml.core.framework;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.fenmevex.moml.framework.pub.datasource.XpathManager;
import org.fenmevex.moml.framework.pub.ui.MOMLUIList2;

/**
 * A tap on a LIST2 runs the onClick of the control under it that has one (the row's own before
 * those inside it), with the XPath context on the row's node. Inside a scroll view, the list's
 * gestures are kept from the scroll view.
 */
public final class RecyclerTouchListener implements View.OnTouchListener {
    private final MOMLUIList2 list;
    private float downX, downY;

    public RecyclerTouchListener(MOMLUIList2 list) {
        this.list = list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            if (MOMLUIList2.isInsideScrollView(list)) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                ControlHost target = list.findChildAt(event);
                if (target != null) {
                    View row = target;
                    while (row.getParent() != list.recyclerView) {
                        row = (View) row.getParent();
                    }
                    new XpathManager().xpathSaveDataSource(list.getMomlContext().getId(), list.getDataSourceId(), list.recyclerView.getChildAdapterPosition(row));
                    target.fireEvent("onClick");
                }
            }
        }
        return false;
    }
}
