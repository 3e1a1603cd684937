/*
 * Shows a paged JieSuan list in a refreshable recycler view, with an empty view that can be tapped
 * to retry. Pull-to-refresh, the empty-view tap and initData all call refreshData, which asks for
 * page 1 and replaces the list. Load-more asks for the next page and appends it. pageIndex and
 * jieSuanItems are shared by both paths, and the adapter is always given the jieSuanItems list
 * itself.
 */
package com.evderen.huimei.logistics.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.adapter.JieSuanListAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.JieSuanItem;
import com.evderen.huimei.logistics.model.JieSuanModel;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;

import java.util.List;

/**
 * 结算列表
 */
public class JieSuanListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {

    private SuperRefreshRecyclerView super_recyclerview;
    /**
     * Items loaded so far; they stay null until a refresh returns a model.
     */
    private List<JieSuanItem> jieSuanItems;
    private JieSuanListAdapter adapter;
    /**
     * Page last requested; it is reset to 1 on refresh.
     */
    private int pageIndex;

    /**
     * Creates a fragment with no arguments.
     */
    public static JieSuanListFragment newInstants() {
        return new JieSuanListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. init then runs initSubView, initEvent and initData, so the
        // first fetch starts as soon as the view is built.
        View view = inflater.inflate(R.layout.fragment_jiesuan_list, null, false);
        super.init(view);
        return view;
    }

    @Override
    public void initSubView(View viewRoot) {

        super_recyclerview = (SuperRefreshRecyclerView) viewRoot.findViewById(R.id.super_recyclerview);

        View empty_view = viewRoot.findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(empty_view);

        LinearLayoutManager manager =new LinearLayoutManager(getContext());
        // Registers this fragment as both the refresh and the load-more listener.
        super_recyclerview.init(manager, this, this);

        super_recyclerview.setLoadingMoreEnable(true);
        super_recyclerview.setRefreshEnabled(true);

        adapter = new JieSuanListAdapter(getContext());
        super_recyclerview.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        super_recyclerview.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap that comes too soon after the last one is ignored, so repeated taps do not
                // start several refreshes.
                if(SPUtils.isFastClick()) {
                    return;
                }
                refreshData();
            }
        });
    }

    @Override
    public void initData() {
        refreshData();
    }

    /**
     * Loading already happens in initData, so nothing is done here.
     */
    @Override
    public void lazyInit(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    public void refreshData() {
        // Reset before the request so a following load-more asks for page 2.
        pageIndex = 1;
        showLoadingSmallToast();
        UserRequest.getJieSuanList(this.pageIndex, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object object) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                // A null result leaves the earlier list and adapter as they were, and the empty or
                // data state is then judged from that earlier list.
                if (object != null) {
                    JieSuanModel jieSuanModel = (JieSuanModel) object;
                    jieSuanItems = jieSuanModel.getList();

                    adapter.setList(jieSuanItems);
                }

                // An empty or missing list switches to the empty view, which the user can tap to
                // retry.
                if (jieSuanItems != null && jieSuanItems.size() != 0) {
                    super_recyclerview.showData();
                } else {
                    super_recyclerview.showEmpty();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int code) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                showToast(msg);
            }
        });
    }

    private void loadMoreData() {
        // Incremented before the request. No loading dialog is shown here because the list's own
        // load-more state covers it.
        this.pageIndex += 1;
        UserRequest.getJieSuanList(pageIndex, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object object) {
                super_recyclerview.setLoadingMore(false);
                if (object != null) {
                    JieSuanModel jieSuanModel = (JieSuanModel) object;
                    List<JieSuanItem> nextitems = jieSuanModel.getList();
                    // Pages are appended to the same list instance the adapter holds, and setList
                    // is then called again with it. When no first page was stored, the fetched
                    // items are not kept.
                    if(jieSuanItems != null) {
                        jieSuanItems.addAll(nextitems);
                    }

                    adapter.setList(jieSuanItems);
                }

                if (jieSuanItems != null && jieSuanItems.size() != 0) {
                    super_recyclerview.showData();
                } else {
                    super_recyclerview.showEmpty();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int code) {
                // Rolls the page back after a failure: if page 3 fails, pageIndex returns to 2, so
                // the next load-more asks for page 3 again.
                pageIndex --;
                super_recyclerview.setLoadingMore(false);
                showToast(msg);
            }
        });
    }
}
