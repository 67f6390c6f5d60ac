package org.fenmevex.moml.core.framework;

/** Releases the tasks of a DelayedTaskQueue that may run now. */
final class IdleCheckTask extends FlushTasksTask {
    IdleCheckTask(DelayedTaskQueue queue) {
        super(queue);
    }
}
