package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.core.MOMLElement;

/**
 * The application's theme, read from its URL: each child of the root is named for a tag, and its
 * attributes are the defaults of the controls with that tag.
 */
public class Theme {
    private final MOMLElement root;

    /** A null root is a theme with no defaults. */
    public Theme(MOMLElement root) {
        this.root = root;
    }

    /** Null when the theme gives the tag no such attribute. */
    public String getValue(String tagName, String attrName) {
        for (int i = 0; root != null && i < root.getItemSize(); i++) {
            MOMLElement element = (MOMLElement) root.getItem(i);
            if (element.getName().equals(tagName) && element.getAttrValue(attrName) != null) {
                return element.getAttrValue(attrName);
            }
        }
        return null;
    }
}
