package org.fenmevex.moml.core.framework;

/**
 * A LISTLAYOUT child of a LIST2: a row template, with its index among the list's children.
 */
public final class ListLayout {
    public final WindowElement element;
    public final int childIndex;

    public ListLayout(WindowElement layoutEl, int childIndex) {
        this.element = layoutEl;
        this.childIndex = childIndex;
    }
}
