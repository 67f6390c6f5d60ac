package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.CallContext;

/**
 * A function item (CMD, LOOP, RETURN, ...). It knows the call context of the view whose page
 * declared its function.
 */
public class MomlElement extends MOMLElement {
    private CallContext callContext;

    public CallContext getCallContext() {
        return callContext;
    }

    /** Sets the context of this item and of every item inside it. */
    public void setCallContext(CallContext callContext) {
        this.callContext = callContext;
        for (int i = 0; i < getItemSize(); i++) {
            ((MomlElement) getItem(i)).setCallContext(callContext);
        }
    }
}
