package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Moves the view its own size in the direction: shown, it comes in that way and ends in place;
 * hidden, it leaves that way.
 */
final class SlideEffect implements ViewEffect {
    static final int LEFT = 0;
    static final int RIGHT = 1;
    static final int UP = 2;
    static final int DOWN = 3;

    /** "left", "right", "up" or "down"; left for any other. */
    static int parseDirection(String direction) {
        if ("right".equals(direction)) {
            return RIGHT;
        } else if ("up".equals(direction)) {
            return UP;
        } else if ("down".equals(direction)) {
            return DOWN;
        }
        return LEFT;
    }

    @Override
    public final void apply(View view, boolean startOrFinal, int duration, int direction, EffectCallback callback) {
        float dx = direction == LEFT ? -1f : direction == RIGHT ? 1f : 0f;
        float dy = direction == UP ? -1f : direction == DOWN ? 1f : 0f;
        float fromX = startOrFinal ? -dx : 0f;
        float fromY = startOrFinal ? -dy : 0f;
        float toX = startOrFinal ? 0f : dx;
        float toY = startOrFinal ? 0f : dy;
        Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(duration);

        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(anim);
        animSet.setAnimationListener(new EffectAnimationListener(callback));
        view.startAnimation(animSet);
    }
}
