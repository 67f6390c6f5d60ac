package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * A markup element that becomes a view: a window, a container or a control.
 */
public class WindowElement extends MOMLElement {

    public String getUiFileName() {
        return getFilePath();
    }

    public void addElement(WindowElement child) {
        addChild(child);
    }

    /**
     * Builds the control for this element with its attributes applied; its children are built by
     * the control's setChildElement. Null when no control class or component is registered for the
     * element's name.
     */
    public MOMLUIFrameLayout createLayout(MOMLContext context, Object parent) {
        return createView(context, parent);
    }

    /** The control for this element alone, its attributes applied; null as for createLayout. */
    public ControlHost createView(MOMLContext context, Object parent) {
        ControlHost host = context.getUIManager().createControl(this, (MOMLUIFrameLayout) parent);
        if (host != null) {
            host.setMOMLAttribute();
        }
        return host;
    }
}
