/*
 * Single-method callback run when a pull-down asks for fresh list content.
 */
package com.evderen.huimei.logistics.widget.swipetoloadlayout;

/**
 * Called when the user pulls the list down to reload it.
 */
public interface OnRefreshListener {
    void onRefresh();
}
