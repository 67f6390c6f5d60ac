package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Where a script runs: the view it runs for (its parent), whether a function runs it, and the
 * source position of the item.
 */
public class CallContext
{
	private MOMLUIFrameLayout parent;
	private boolean fromFunction;
	private String srcFile;
	private int srcLine;
	private int srcColumn;

	public CallContext(MOMLUIFrameLayout parent)
	{
		this.parent = parent;
	}

	public CallContext(CallContext src)
	{
		parent = src.parent;
		fromFunction = src.fromFunction;
		srcFile = src.srcFile;
		srcLine = src.srcLine;
		srcColumn = src.srcColumn;
	}

	public CallContext copy()
	{
		return new CallContext(this);
	}

	public MOMLUIFrameLayout getParent()
	{
		return parent;
	}

	public void setParent(MOMLUIFrameLayout parent)
	{
		this.parent = parent;
	}

	public void setFromFunction(boolean fromFunction)
	{
		this.fromFunction = fromFunction;
	}

	public void setSrcFileInfo(String file, int line, int column)
	{
		srcFile = file;
		srcLine = line;
		srcColumn = column;
	}

	/**
	 * The context of the parent view; null when the parent is not a MOML control.
	 */
	public MOMLContext getMomlContext()
	{
		return parent instanceof ControlHost ? ((ControlHost) parent).getMomlContext() : null;
	}
}
