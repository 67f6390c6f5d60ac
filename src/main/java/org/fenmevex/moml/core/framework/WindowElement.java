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
     * Builds the control for this element and, inside it, those of its children (FUNCTIONs and
     * DATASOURCEs are the control's own, not views). Null when no
     * control class or component is registered for the element's name.
     */
    public MOMLUIFrameLayout createLayout(MOMLContext context, Object parent) {
        ControlHost host = createView(context, parent);
        if (host == null) {
            return null;
        }
        host.setChildElement(this, null, -1);
        return host;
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
