package org.fenmevex.moml.core.framework;

/** How a slot's bitmap is used, now and before the last count; USING_MAX sizes the arrays, so it stays last. */
public enum UsageState {
    CUR_SHOW, CUR_HIDE, PAST_SHOW, PAST_HIDE, USING_MAX
}
