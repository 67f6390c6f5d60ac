/*
 * Holds runnables and releases them through one Handler, with a depth counter for nested
 * enter/exit sections. While depth is zero, flush releases every pending task. Inside a section,
 * flush releases only tasks whose posted time plus delay has passed. post and exit schedule helper
 * tasks on the same handler, and those helper tasks are given this queue.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

public final class DelayedTaskQueue {
    private int depth;
    private ArrayList pendingTasks = new ArrayList();
    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the queue, and all released tasks run there.
     */
    private Handler handler = new Handler();

    private int getDepth() {
        return this.depth;
    }

    public final void enter() {
        this.depth++;
    }

    /**
     * Each post records a PendingTask and schedules a ProcessTasksTask for one second later.
     * Outside any section, it also schedules a FlushTasksTask at once.
     */
    public final void post(Runnable run) {
        this.pendingTasks.add(new PendingTask(run));
        this.handler.postDelayed(new ProcessTasksTask(this), 1000);
        if (getDepth() == 0) {
            this.handler.postDelayed(new FlushTasksTask(this), 0);
        }
    }

    /**
     * Depth never drops below zero, so an extra exit is harmless; reaching zero schedules an
     * IdleCheckTask.
     */
    public final void exit() {
        if (this.depth > 0) {
            this.depth--;
        }
        if (this.depth == 0) {
            this.handler.postDelayed(new IdleCheckTask(this), 0);
        }
    }

    public final void flush() {
        long curTime = System.currentTimeMillis();
        // Entries are removed while the list is walked by index.
        for (int i = 0; i < this.pendingTasks.size(); i++) {
            PendingTask task = (PendingTask) this.pendingTasks.get(i);
            // run everything when idle, otherwise only tasks whose delay has passed
            if (this.depth == 0 || task.postedTime + task.delay <= curTime) {
                this.pendingTasks.remove(i);
                // Stepping back after a remove keeps the next entry from being skipped. With [a,
                // b] and a released at i=0, i becomes -1 and then 0, so b is checked next.
                i--;
                // Released tasks are re-posted with zero delay rather than run here, so they run
                // after flush returns.
                this.handler.postDelayed(task.runnable, 0);
            }
        }
    }
}
