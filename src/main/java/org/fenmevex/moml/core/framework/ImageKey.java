package org.fenmevex.moml.core.framework;

/** A target's identity in the image cache: one per target, equal only to itself. */
public final class ImageKey {
}
