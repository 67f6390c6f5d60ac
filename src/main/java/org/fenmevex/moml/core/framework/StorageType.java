package org.fenmevex.moml.core.framework;

/** URL kinds; the kinds between NONE and END are the URL schemes. */
public enum StorageType {
    NONE, BASEURL, HTTP, HTTPS, STORAGE, EMBED, END
}
