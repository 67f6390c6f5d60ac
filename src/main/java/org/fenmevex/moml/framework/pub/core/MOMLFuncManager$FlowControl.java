package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.FunctionManagerBase;

/**
 * What a function item tells the items around it: go on, or return, break or continue.
 */
public enum MOMLFuncManager$FlowControl implements FunctionManagerBase.FlowControl
{
	NONE, RETURN, BREAK, CONTINUE
}
