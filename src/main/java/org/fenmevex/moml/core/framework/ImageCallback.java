package org.fenmevex.moml.core.framework;

/** What a target wants of one use of an image: to show it, or to keep it while hidden ("SHOW", "HIDE"). */
public enum ImageCallback {
    SHOW, HIDE
}
