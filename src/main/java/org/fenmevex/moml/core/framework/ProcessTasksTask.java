package org.fenmevex.moml.core.framework;

/** Releases the tasks of a DelayedTaskQueue that may run now. */
final class ProcessTasksTask extends FlushTasksTask {
    ProcessTasksTask(DelayedTaskQueue queue) {
        super(queue);
    }
}
