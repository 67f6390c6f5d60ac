/*
 * Wraps a caller's EffectCallback together with the parent and wrapper layouts an effect runs in,
 * so setup must come first. onStart is forwarded to the wrapped callback. scheduleFinish posts an
 * EffectFinishRunnable with zero delay to the parent layout's handler.
 */
package org.fenmevex.moml.core.framework;

import android.widget.FrameLayout;

final class EffectCallbackChain implements EffectCallback {
	FrameLayout parentLayout;
	FrameLayout wrapperLayout;
	EffectCallback callback;
	
	public final EffectCallback setup(FrameLayout parentLayout, FrameLayout wrapperLayout, EffectCallback callback) {
		this.parentLayout = parentLayout;
		this.wrapperLayout = wrapperLayout;
		
		this.callback = callback;
		
		return this;
	}

	@Override
	public final void scheduleFinish() {
		parentLayout.getHandler().postDelayed(new EffectFinishRunnable(this), 0L);
	}

	@Override
	public final void onStart() {
		if (callback != null) {
			callback.onStart();
		}
	}
}
