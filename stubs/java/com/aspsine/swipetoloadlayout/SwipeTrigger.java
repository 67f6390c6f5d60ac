// Stand-in for the SwipeToLoadLayout library, which no registry serves: only the members this app calls.
package com.aspsine.swipetoloadlayout;

/** Told how a header's pull goes, from first move to reset. */
public interface SwipeTrigger {
    void onPrepare();

    void onMove(int y, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();
}
