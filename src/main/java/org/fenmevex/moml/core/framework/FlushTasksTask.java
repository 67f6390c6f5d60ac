package org.fenmevex.moml.core.framework;

/** Releases the tasks of a DelayedTaskQueue that may run now. */
class FlushTasksTask implements Runnable {
    private final DelayedTaskQueue queue;

    FlushTasksTask(DelayedTaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        queue.flush();
    }
}
