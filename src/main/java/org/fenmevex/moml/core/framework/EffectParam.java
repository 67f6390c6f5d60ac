package org.fenmevex.moml.core.framework;

/**
 * The parameters after a transition's ':', in their order ("slide:500,left").
 */
enum EffectParam {
    duration,
    direction
}
