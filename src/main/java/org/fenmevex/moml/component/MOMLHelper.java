package org.fenmevex.moml.component;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.core.framework.ScriptBridge;
import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

/**
 * Calls from Java components into scripts.
 */
public class MOMLHelper
{
	/**
	 * Runs a function reference ("function.name", or "function.window.name") with the arguments as
	 * text, or any other script as it is, for the target object, and returns the result. Off the
	 * main thread the call is posted to it and "" is returned; a null target does nothing.
	 */
	public static String runFunction(final MOMLUIObject target, final String script, final Object... args)
	{
		if (target == null) {
			return "";
		}
		return runFunction(new CallContext(target.getFrameLayout()), script, args);
	}

	/**
	 * The same for a script that runs in the given context.
	 */
	public static String runFunction(final CallContext context, final String script, final Object... args)
	{
		if (script == null) {
			return "";
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					runFunction(context, script, args);
				}
			});
			return "";
		}
		String name = script.trim();
		if (name.startsWith("function.") && name.indexOf('(') < 0) {
			return ScriptEvaluator.callFunction(context, name.substring("function.".length()), ScriptBridge.toTextArgs(args));
		}
		return ScriptEvaluator.evaluate(context, script);
	}

	/**
	 * The first view of the class in a depth-first walk from root, root included; null if none.
	 */
	public static View findViewByClass(View root, Class<?> cls)
	{
		if (cls.isInstance(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findViewByClass(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
