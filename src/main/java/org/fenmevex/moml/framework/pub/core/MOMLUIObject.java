package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.ScriptEvaluator;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * The script-visible object of one control.
 */
public class MOMLUIObject extends MOMLObject
{
	private final MOMLUIFrameLayout frameLayout;

	public MOMLUIObject(MOMLContext momlContext, MOMLUIFrameLayout frameLayout)
	{
		super(momlContext, frameLayout);
		this.frameLayout = frameLayout;
	}

	public MOMLUIFrameLayout getFrameLayout()
	{
		return frameLayout;
	}

	/**
	 * Runs the script for this object and returns its value as text ("" when it has none).
	 */
	public String runScript(String script)
	{
		return ScriptEvaluator.evaluate(new CallContext(frameLayout), script);
	}
}
