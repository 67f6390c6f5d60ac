package org.fenmevex.moml.webkit.pub.core;

import android.webkit.JavascriptInterface;

import org.fenmevex.moml.framework.pub.core.ScriptObject;

/**
 * The JavaScript bridge "agate" of a web view: the page hands a value back with
 * agate.returnJavaScriptValue(v), on the browser's thread; the current return holder takes it.
 */
public class AgateObject
{
	/** How long a synchronous call waits for its value, in ms. */
	private static final long WAIT_LIMIT = 2000;

	/** Takes the value the page hands back. */
	public interface ReturnValue
	{
		void setValue(String value);
	}

	private volatile ReturnValue returnValue;

	public ReturnValue getReturnValue()
	{
		return returnValue;
	}

	public void setReturnValue(ReturnValue returnValue)
	{
		this.returnValue = returnValue;
	}

	/** Nothing is done with a value no holder waits for. */
	@JavascriptInterface
	public void returnJavaScriptValue(String value)
	{
		ReturnValue holder = returnValue;
		if (holder != null) {
			holder.setValue(value);
		}
	}

	/** A value a caller waits for, as the holder's monitor. */
	public class SyncReturnValue implements ReturnValue
	{
		public boolean isValid;
		public boolean isWait;
		private String value;

		@Override
		public synchronized void setValue(String value)
		{
			this.value = value;
			isValid = true;
			notifyAll();
		}

		/** Waits until the value has come, for at most WAIT_LIMIT ms in all. */
		public synchronized void loop()
		{
			long end = System.currentTimeMillis() + WAIT_LIMIT;
			long left = WAIT_LIMIT;
			while (!isValid && left > 0) {
				try {
					isWait = true;
					wait(left);
				} catch (InterruptedException e) {
					break;
				} finally {
					isWait = false;
				}
				left = end - System.currentTimeMillis();
			}
		}

		/** Null when no value came. */
		public synchronized String getValue()
		{
			return value;
		}
	}

	/** A value handed to a script: the script runs with the value, then the holder before it is current again. */
	public class AsyncReturnValue implements ReturnValue
	{
		private final ScriptObject callback;
		private final ReturnValue previous;

		public AsyncReturnValue(ScriptObject callback, ReturnValue previous)
		{
			this.callback = callback;
			this.previous = previous;
		}

		@Override
		public void setValue(String value)
		{
			callback.run(value);
			setReturnValue(previous);
		}
	}
}
