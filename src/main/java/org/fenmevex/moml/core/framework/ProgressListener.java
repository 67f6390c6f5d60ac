package org.fenmevex.moml.core.framework;

/** Told how far a running task has come, in percent. */
public abstract class ProgressListener {
    public abstract void onProgress(int progress);
}
