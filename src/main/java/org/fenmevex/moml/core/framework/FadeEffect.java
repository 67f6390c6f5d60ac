/*
 * Fades a view in or out over the given duration and reports the end to the EffectCallback through
 * an EffectAnimationListener on an AnimationSet. With startOrFinal true the alpha runs from 0 to
 * 1, otherwise from 1 to 0. The direction argument is not read.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public final class FadeEffect implements ViewEffect {
	@Override
	public final void apply(View view, boolean startOrFinal, int duration, int direction, EffectCallback callback) {
		float fromAlpha = 1f;
		float toAlpha = 0f;
		if (startOrFinal) {
			fromAlpha = 0f;
			toAlpha = 1f;
		}
		
		Animation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(duration);
		
		AnimationSet animSet = new AnimationSet(false);
		animSet.addAnimation(anim);
		
		EffectAnimationListener listener = new EffectAnimationListener(callback);
		animSet.setAnimationListener(listener);
		view.startAnimation(animSet);
	}
}
