package org.fenmevex.moml.framework.pub.core;

/**
 * An Activity that hosts a MOMLView; components registered with it reach the view through this.
 */
public interface IMOMLBaseActivityProxy
{
	MOMLView getMomlView();
}
