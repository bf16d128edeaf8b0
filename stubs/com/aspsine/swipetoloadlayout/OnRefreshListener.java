/*
 * Stand-in for the SwipeToLoadLayout library, which no registry here serves (see SwipeToLoadLayout).
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
