package org.fenmevex.moml.framework.pub.core;

/**
 * An object that answers script calls by name itself.
 */
public interface FunctionHandler
{
	/** The value a handled call gives back. */
	class Return
	{
		public String value;
	}

	/**
	 * True when the call was handled; ret then holds its value.
	 */
	boolean callObjectFunction(String name, Return ret, Object[] params);
}
