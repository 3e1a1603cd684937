/*
 * Callback used to fetch the next page of a paged list.
 */
package com.evderen.huimei.logistics.widget.swipetoloadlayout;

/**
 * Called when the user has scrolled to the last item and the next page should be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
