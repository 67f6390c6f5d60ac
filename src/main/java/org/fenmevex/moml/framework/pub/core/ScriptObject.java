package org.fenmevex.moml.framework.pub.core;

import android.os.Handler;
import android.os.Looper;

import org.fenmevex.moml.component.MOMLHelper;

/**
 * A script kept with its caller's context, saved when it is made, to run once later: a function
 * reference is called with the values as its arguments, any other script runs as it is.
 */
public class ScriptObject extends ScriptContext
{
	private final String script;

	public ScriptObject(CallContext callContext, String script)
	{
		super(callContext);
		this.script = script;
		saveFunctionContext();
	}

	/**
	 * Runs on the main thread, posted there from any other; the saved context is used up.
	 */
	public void run(final String... values)
	{
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ScriptObject.this.run(values);
				}
			});
			return;
		}
		begin();
		MOMLHelper.runFunction(this, script, (Object[]) values);
		end();
	}
}
