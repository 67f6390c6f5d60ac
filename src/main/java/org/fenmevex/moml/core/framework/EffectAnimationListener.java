/*
 * Relays an Android animation's end to an EffectCallback by calling scheduleFinish, if a callback
 * was given; start and repeat events are ignored.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;

final class EffectAnimationListener implements Animation.AnimationListener {
	private final EffectCallback callback;
	
	EffectAnimationListener(EffectCallback callback) {
		this.callback = callback;
	}
	
	@Override
	public final void onAnimationEnd(Animation anim) {
		if (callback != null) {
			callback.scheduleFinish();
		}
	}
	
	@Override
	public final void onAnimationRepeat(Animation anim) { }
	@Override
	public final void onAnimationStart(Animation anim) { }
}
