package org.fenmevex.moml.core.framework;

/** The application's theme, named by its URL. */
public class Theme {
    private final String url;

    public Theme(String url) {
        this.url = url;
    }
}
