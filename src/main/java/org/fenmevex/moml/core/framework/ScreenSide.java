package org.fenmevex.moml.core.framework;

/**
 * 화면의 네 변
 */
public enum ScreenSide {
    /**
     * The four sides in clockwise order, starting from the left.
     */
    LEFT,
    TOP,
    RIGHT,
    BOTTOM
}
