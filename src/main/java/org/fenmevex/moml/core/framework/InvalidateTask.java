package org.fenmevex.moml.core.framework;

/**
 * Redraws a pie chart once for every change queued since the last redraw.
 */
final class InvalidateTask implements Runnable {
    private final PieChartView view;

    InvalidateTask(PieChartView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.posted = false;
        view.invalidate();
    }
}
