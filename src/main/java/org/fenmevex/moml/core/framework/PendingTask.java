package org.fenmevex.moml.core.framework;

/** A task held by DelayedTaskQueue; it is released at the latest one second after posting. */
final class PendingTask {
    final Runnable runnable;
    final long postedTime = System.currentTimeMillis();
    final long delay = 1000;

    PendingTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
