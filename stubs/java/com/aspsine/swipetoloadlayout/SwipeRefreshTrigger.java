// Stand-in for the SwipeToLoadLayout library, which no registry serves: only the members this app calls.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
