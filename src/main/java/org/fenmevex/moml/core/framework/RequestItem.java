package org.fenmevex.moml.core.framework;

import android.view.View;

/**
 * One row of a LIST: built when the list first shows it. Top-level changes to a row that is off
 * screen are flagged as pending until it is shown.
 */
public final class RequestItem {
    private final Result result = new Result();
    private boolean pending;

    /** The built row; its layout is null until the row is built. */
    public static final class Result {
        private View layout;

        public View getLayout() {
            return layout;
        }
    }

    public boolean isLoaded() {
        return result.layout != null;
    }

    public Result getResult() {
        return result;
    }

    void setLayout(View layout) {
        result.layout = layout;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
