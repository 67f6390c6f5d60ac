package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * Finds a context's functions and runs single commands.
 */
public abstract class FunctionManagerBase {

    protected MOMLContext momlContext;

    protected FunctionManagerBase(MOMLContext context) {
        this.momlContext = context;
    }

    /**
     * "win.fn" is function fn of the window with id win; a plain "fn" is searched from the calling
     * view up through its parents. Null when there is no such function.
     */
    protected FunctionTable getFunctions(CallContext context, String functionName) {
        int dot = functionName.lastIndexOf('.');
        if (dot >= 0) {
            Object window = momlContext.getUIManager().findElementById(functionName.substring(0, dot));
            return window instanceof ControlHost ? ((ControlHost) window).getFunction(functionName.substring(dot + 1)) : null;
        }
        for (MOMLUIFrameLayout view = context.getParent(); view != null; view = view.superView) {
            if (view instanceof ControlHost) {
                FunctionTable table = ((ControlHost) view).getFunction(functionName);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    /**
     * Runs the item's command and returns its text result; "" when there is no command.
     */
    protected String functionItemExecute(CallContext context, MomlElement item, String cmd) {
        if (!MOMLMisc.isNotEmpty(cmd)) {
            return "";
        }
        return ScriptEvaluator.evaluate(context, cmd);
    }
}
