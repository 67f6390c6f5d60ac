package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/** One load of the image at path for a target's use sourcePath, run by the worker pool. */
public final class ImageLoadTask {
    private final MOMLContext context;
    private final ImageTarget target;
    private final String path;
    private final String sourcePath;
    private volatile boolean cancelled;

    ImageLoadTask(MOMLContext context, ImageTarget target, String path, String sourcePath) {
        this.context = context;
        this.target = target;
        this.path = path;
        this.sourcePath = sourcePath;
    }

    public String getPath() {
        return path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public ImageTarget getTarget() {
        return target;
    }

    /** The target counts the task while it is queued or running. */
    public ImageTarget getHolder() {
        return target;
    }

    public MOMLContext getContext() {
        return context;
    }

    /** The view whose handler shows the result: the MOML view, attached while its page shows. */
    public View getView() {
        return context.getMomlView();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
