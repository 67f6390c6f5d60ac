/*
 * Builds a decelerating entrance animation that brings a frame layout from a given offset and
 * scale back to its normal position and size. Callers add a translate part, a scale part or both,
 * set the target, and then call start. Every add call places a new 1000 ms animation into one
 * shared AnimationSet, so calling an add method twice stacks two animations of that kind.
 */
package org.fenmevex.moml.core.framework;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

public final class AnimationHelper {
    private MOMLUIFrameLayout target;
    private TranslateAnimation translation;
    private ScaleAnimation scale;
    /**
     * The set shares its interpolator with its children, so the DecelerateInterpolator set in the
     * constructor applies to every added part.
     */
    private AnimationSet animationSet = new AnimationSet(true);

    public AnimationHelper() {
        this.animationSet.setInterpolator(new DecelerateInterpolator());
    }

    public final void addTranslate(float fromX, float fromY) {
        // The animation runs from (fromX, fromY) to an offset of zero, so the view ends at its
        // laid-out position.
        this.translation = new TranslateAnimation(fromX, 0.0f, fromY, 0.0f);
        this.translation.setDuration(1000);
        this.animationSet.addAnimation(this.translation);
    }

    public final void addScale(float fromX, float fromY) {
        // Scale factors run from the given values to 1.0, so the view ends at its normal size.
        this.scale = new ScaleAnimation(fromX, 1.0f, fromY, 1.0f);
        this.scale.setDuration(1000);
        this.animationSet.addAnimation(this.scale);
    }

    public final void start(Animation.AnimationListener listener) {
        // An empty set is never attached. start needs setTarget to have been called first, because
        // it uses target without checking it.
        if (this.animationSet.getAnimations().size() > 0) {
            if (listener != null) {
                this.animationSet.setAnimationListener(listener);
            }
            this.target.setAnimation(this.animationSet);
        }
    }

    public final void setTarget(MOMLUIFrameLayout target) {
        this.target = target;
    }
}
