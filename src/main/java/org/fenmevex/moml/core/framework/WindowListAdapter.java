/*
 * A list adapter that serves MOMLUIWindow views, giving each one list layout params of the same
 * width and height, and acts as its own click listener with an empty handler.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.ui.MOMLUIWindow;

public class WindowListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private ArrayList windows = new ArrayList();
    private ArrayList extraWindows;

    public WindowListAdapter() {
        new ArrayList();
        this.windows = null;
        this.extraWindows = null;
    }

    /**
     * Counts both lists, while getItem and getView read positions from the windows list only.
     */
    public int getCount() {
        return this.windows.size() + this.extraWindows.size();
    }

    public Object getItem(int position) {
        return this.windows.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MOMLUIWindow window = (MOMLUIWindow) this.windows.get(position);
        ViewGroup.LayoutParams layoutParams = window.getLayoutParams();
        // Only width and height are carried over, so other settings in the window's original
        // params are not kept in the list.
        AbsListView.LayoutParams listLayoutParams = new AbsListView.LayoutParams(layoutParams.width, layoutParams.height);
        window.setLayoutParams(listLayoutParams);
        return window;
    }

    /**
     * Left empty; subclasses such as the calendar adapter override it.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
