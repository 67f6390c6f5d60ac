package org.fenmevex.moml.framework.pub.ui;

/**
 * The numbers a progress bar shows: its range (0 to max) and its position in it.
 */
public class MOMLUIBaseProgressBar
{
	protected int max;
	protected int progress;
}
