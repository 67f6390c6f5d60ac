/*
 * Screen orientations whose ordinals index OrientationEntry.ORIENTATIONS, so PORTRAIT must stay
 * first.
 */
package org.fenmevex.moml.core.framework;

/**
 * 화면방향
 */

public enum Orientation
{
	PORTRAIT,
	LANDSCAPE,
	MAX
}
