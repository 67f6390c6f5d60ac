package org.fenmevex.moml.core.framework;

/**
 * The effects a transition names; the order is that of TransitionParser's names.
 */
enum EffectType {
    fade,
    slide
}
