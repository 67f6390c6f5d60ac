package com.jalnovex.pointm.component;

/**
 * A listener that listens for presses to the home button and calls its
 * respective callback methods:
 * 
 * @see onHomePressed
 * @see onHomeLongPressed
 */
public interface OnHomePressedListener {

	public void onHomePressed();

	public void onHomeLongPressed();
}
