package org.fenmevex.moml.core.framework;

/**
 * Flashes one slice of a pie chart: lit for 300 ms, then dark for 200 ms. Runs off the UI thread.
 */
final class AnimationTask implements Runnable {
    private final PieChartView view;
    private int index;

    AnimationTask(PieChartView view) {
        this.view = view;
    }

    Runnable setIndex(int index) {
        this.index = index;
        return this;
    }

    @Override
    public void run() {
        view.flashSlice(index, 300, 200);
    }
}
