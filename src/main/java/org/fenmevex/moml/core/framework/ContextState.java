package org.fenmevex.moml.core.framework;

/** States of a saved script context. */
public enum ContextState {
    NONE, SAVED, USE
}
