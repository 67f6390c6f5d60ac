package org.fenmevex.moml.core.framework;

/**
 * Hears a SwitchView settle at one end, checked or not.
 */
public interface SwitchStateListener {
    void onStateChanged();
}
