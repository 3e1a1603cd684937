/*
 * Puts a RecyclerView inside a SwipeRefreshLayout in this frame and lays a small paging spinner
 * over the bottom edge. Scroll callbacks feed checkLoadMore(), which asks for a page only when
 * paging is on, nothing is loading or refreshing, and the last adapter item is visible. It then
 * sets the loading flag, which the caller clears with setLoadingMore(false). init() must supply
 * the layout manager and listeners before either gesture has any effect.
 */
package com.evderen.huimei.logistics.widget.swipetoloadlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A RecyclerView inside a pull-to-refresh container. Pulling down calls OnRefreshListener.onRefresh();
 * scrolling to the last item calls OnLoadMoreListener.onLoadMore() once until setLoadingMore(false).
 * The empty view is a sibling in the caller's layout: showEmpty() shows it in place of the list,
 * showData() shows the list again.
 */
public class SuperRefreshRecyclerView extends FrameLayout {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar loadMoreBar;

    private View emptyView;
    private View.OnClickListener onEmptyClickListener;

    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Paging is off until setLoadingMoreEnable(true); while it is off, scrolling to the end never
     * asks for a page.
     */
    private boolean loadingMoreEnable = false;
    /**
     * Set just before onLoadMore() and kept until the caller clears it, so each page is asked for
     * only once.
     */
    private boolean loadingMore = false;
    // true once the list has moved during the current touch gesture
    private boolean scrolledInGesture = false;

    public SuperRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        // The list fills the refresh container, which fills this frame; the spinner is added
        // later, so it draws on top of both.
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Small spinner at the bottom while the next page is being loaded.
        loadMoreBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 8 dp above the bottom edge, which is 24 px at a density of 3.
        barParams.bottomMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        loadMoreBar.setVisibility(View.GONE);
        addView(loadMoreBar, barParams);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                } else {
                    // With no listener nothing would stop the spinner, so it is ended here at
                    // once.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // A new drag clears the flag, so the idle check below judges only this gesture.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrolledInGesture = false;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && !scrolledInGesture) {
                    // A drag that could not move the list (it all fits, or it is already at the
                    // end): still ask for the next page when the last item is showing.
                    if (!rv.canScrollVertically(1)) {
                        checkLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Movement in either direction marks the gesture, so the idle branch does not ask
                // a second time.
                if (dy != 0) {
                    scrolledInGesture = true;
                }
                // Only downward movement, toward the end of the list, can reveal the last item.
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        // These early exits keep page requests to one at a time: paging off, a page already
        // loading, or no listener.
        if (!loadingMoreEnable || loadingMore || onLoadMoreListener == null) {
            return;
        }
        // No page is asked for while a pull refresh runs, so the two loads never overlap.
        if (swipeRefreshLayout.isRefreshing()) {
            return;
        }
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The position lookup needs LinearLayoutManager or a subclass of it, such as
        // GridLayoutManager; other managers never trigger paging.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // Fires only when the very last item shows; with 20 items, for example, position 19 must
        // be visible.
        if (lastVisible == adapter.getItemCount() - 1) {
            // The flag is set before calling out, so scroll callbacks that arrive during the
            // request return early.
            setLoadingMore(true);
            onLoadMoreListener.onLoadMore();
        }
    }

    public void init(RecyclerView.LayoutManager layoutManager, OnRefreshListener onRefreshListener,
                     OnLoadMoreListener onLoadMoreListener) {
        // Both listeners may be null; then a pull only stops its own spinner and paging never
        // fires.
        recyclerView.setLayoutManager(layoutManager);
        this.onRefreshListener = onRefreshListener;
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRefreshEnabled(boolean enabled) {
        swipeRefreshLayout.setEnabled(enabled);
    }

    public void setLoadingMoreEnable(boolean enable) {
        loadingMoreEnable = enable;
        // Turning paging off also clears a pending load and hides its spinner.
        if (!enable) {
            setLoadingMore(false);
        }
    }

    public void setRefreshing(boolean refreshing) {
        // Callers pass false when their refresh completes; until then the container keeps
        // spinning.
        swipeRefreshLayout.setRefreshing(refreshing);
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        loadMoreBar.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // The empty view and its click listener may be set in either order; whichever comes second
        // attaches the listener.
        if (emptyView != null && onEmptyClickListener != null) {
            emptyView.setOnClickListener(onEmptyClickListener);
        }
    }

    public void setOnEmptyClickListener(View.OnClickListener listener) {
        this.onEmptyClickListener = listener;
        if (emptyView != null) {
            emptyView.setOnClickListener(listener);
        }
    }

    /**
     * Shows the empty view instead of the list. The whole widget is hidden too (when there is an
     * empty view), so the sibling empty view gets its room in any parent layout.
     */
    public void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        // Without an empty view only the inner list is hidden, and this frame stays in the layout.
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            setVisibility(View.GONE);
        }
    }

    public void showData() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Restores both the list and this frame, undoing either branch of showEmpty().
        recyclerView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}
