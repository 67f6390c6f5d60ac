/*
 * Stands in as a minimal UI component. Its view is a TextView showing fixed text, most callbacks
 * do nothing or return null, and every event is forwarded to the owning window.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponentWindow;

public class PlaceholderUIComponent implements MOMLUIComponent {
    private Context context;
    /**
     * Set at construction and dereferenced by onEvent, which hands each event to it.
     */
    private MOMLUIComponentWindow window;

    public PlaceholderUIComponent(MOMLUIComponentWindow window) {
        this.window = window;
    }

    @Override
    public String callFunction(String action, Object... args) {
        return null;
    }

    @Override
    public View createView(Context context) {
        // Built on the context passed in here, not the one stored by initBase.
        TextView textView = new TextView(context);
        textView.setText("CustomUIComponent");
        return textView;
    }

    @Override
    public MOMLComponent getBase() {
        return null;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ObjectApiInfo getObjectApiInfo() {
        return null;
    }

    @Override
    public void initBase(Context context, MOMLComponent baseComponent, Object componentInfo, MOMLObject object) {
        // Only the context is kept; the base component, component info and object are ignored, so
        // getContext returns null until this runs.
        this.context = context;
    }

    @Override
    public void layout(int l, int t, int r, int b) {

    }

    @Override
    public String onEvent(String eventName, String... args) {
        return window.onEventComponent(eventName, args);
    }

    @Override
    public void onInitialUpdate() {

    }

    @Override
    public void setMOMLAttribute() {

    }
}
