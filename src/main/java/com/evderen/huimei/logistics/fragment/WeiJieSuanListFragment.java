/*
 * Shows a paged list of orders in a refreshable RecyclerView, grouped under day headings.
 * Pull-to-refresh, a tap on the empty view and initData all go through refreshData, which reloads
 * page 1 and replaces the list. Scrolling to the end calls lordMoreData, which fetches the next
 * page and appends it. After either load, dealData rebuilds the day groups from the whole of
 * orderInfos and hands them to the adapter. pageIndex, orderInfos and the two group collections
 * are shared state that these callbacks change in turn.
 */
package com.evderen.huimei.logistics.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsLuJiaActivity;
import com.evderen.huimei.logistics.adapter.WeiJieSuanListAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderGroupInfo;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.WeiJieSuanModel;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WeiJieSuanListFragment extends BaseFragment
        implements OnRefreshListener, OnLoadMoreListener {

    private SuperRefreshRecyclerView super_recyclerview;
    /**
     * Number of the page last requested, counted from 1; refresh resets it to 1 and each load-more
     * advances it before its request.
     */
    private int pageIndex;
    private WeiJieSuanListAdapter adapter;
    private int posi;
    private String order_state;
    /**
     * Flat list of every order loaded so far across pages; it stays null until a refresh returns
     * data, and load-more only appends once it is non-null.
     */
    private List<LogisticsOrderInfo> orderInfos;
    /**
     * Day groups built from orderInfos by dealData; this one list instance is cleared, refilled
     * and passed to the adapter each time.
     */
    private List<LogisticsOrderGroupInfo> orderGroupInfos = new ArrayList<>();
    /**
     * Maps each day label to its orders; being a LinkedHashMap, it keeps groups in the order each
     * label first appears in orderInfos.
     */
    private Map<String, List<LogisticsOrderInfo>> orderGroupInfosMap = new LinkedHashMap<>();

    public static WeiJieSuanListFragment newInstants() {
        return new WeiJieSuanListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, null, false);
        init(view);
        return view;
    }

    @Override
    public void initSubView(View view) {
        initView(view);
    }

    @Override
    public void initEvent() {
        super_recyclerview.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that SPUtils.isFastClick flags as too soon after the last one, so
                // rapid taps on the empty view do not start overlapping refreshes.
                if(SPUtils.isFastClick()){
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

    private void initView(View view) {

        super_recyclerview = (SuperRefreshRecyclerView) view.findViewById(R.id.super_recyclerview);
        View emptyView = view.findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(emptyView);
        LinearLayoutManager mgr = new LinearLayoutManager(getContext());
        // The fragment is passed as both the refresh and the load-more listener, so the widget
        // calls back into onRefresh and onLoadMore below.
        super_recyclerview.init(mgr, this, this);
        super_recyclerview.setLoadingMoreEnable(true);
        super_recyclerview.setRefreshEnabled(true);
        adapter = new WeiJieSuanListAdapter(getContext());
        super_recyclerview.setAdapter(adapter);
    }

    /**
     * 获取订单详情并打开路价页面
     */
    private void getOrderInfo(String orderNo) {
        OrderRequest.getOrderInfo("", orderNo, "", "", new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object data) {

                if(data == null){
                    return;
                }

                LogisticsOrderInfo orderInfo = (LogisticsOrderInfo) data;

                Intent intent = new Intent(getContext(), LogisticsLuJiaActivity.class);
                intent.putExtra("orderInfo",orderInfo);
                startActivity(intent);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int code) {
                showToast(s);
            }
        });
    }

    @Override
    public void onLoadMore() {
        lordMoreData();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * 刷新
     */
    public void refreshData() {
        // Restarts paging at 1 so that the next load-more asks for page 2.
        pageIndex = 1;

        showLoadingSmallToast();

        UserRequest.getWeiJieSuanList(pageIndex, new SPSuccessListener() {
            @Override
            public void onRespone(String message, Object data) {
                //动画停止,数据加载完成
                hideLoadingSmallToast();
                // Stops the pull-to-refresh indicator whether or not data arrived.
                super_recyclerview.setRefreshing(false);

                // A null result leaves the previous orderInfos in place, so the list on screen is
                // kept and only the empty or data state below is re-evaluated.
                if (data != null) {
                    WeiJieSuanModel weiJieSuanModel = (WeiJieSuanModel) data;
                    orderInfos = weiJieSuanModel.getList();
                    dealData();
                }

                // Either a missing list or one with no orders switches the widget to its empty
                // view, whose tap handler retries the refresh.
                if (orderInfos == null || orderInfos.size() == 0) {
                    super_recyclerview.showEmpty();
                } else {
                    super_recyclerview.showData();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int code) {
                hideLoadingSmallToast();
                showToast(s);
                // On failure orderInfos and pageIndex keep their old values, so the list already
                // on screen stays.
                super_recyclerview.setRefreshing(false);
            }
        });
    }

    private void lordMoreData() {
        // Advanced before the request; right after a refresh pageIndex is 1, so this asks for page
        // 2.
        pageIndex++;
        UserRequest.getWeiJieSuanList(pageIndex, new SPSuccessListener() {
            @Override
            public void onRespone(String message, Object data) {
                // Stops the load-more indicator first, whatever the result.
                super_recyclerview.setLoadingMore(false);

                if (data != null) {
                    WeiJieSuanModel weiJieSuanModel = (WeiJieSuanModel) data;
                    List<LogisticsOrderInfo> infos = weiJieSuanModel.getList();
                    //上拉加载,添加数据
                    if (orderInfos != null) {
                        // Appends the new page to the full list; dealData then regroups
                        // everything, so an order whose day is already shown joins that day's
                        // group instead of adding a second heading.
                        orderInfos.addAll(infos);
                        dealData();
                    }
                }

                if (orderInfos == null || orderInfos.size() == 0) {
                    super_recyclerview.showEmpty();
                } else {
                    super_recyclerview.showData();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int code) {
                super_recyclerview.setLoadingMore(false);
                showToast(s);
                // Rolls the counter back so the next load-more asks for the same page again; for
                // example, a failed request for page 3 leaves pageIndex at 2.
                --pageIndex;
            }
        });
    }

    /**
     * 处理数据
     */
    private void dealData() {
        if (orderInfos == null) {
            return;
        }

        // Both collections are cleared because each pass regroups the whole of orderInfos; without
        // this, orders from earlier passes would be listed twice.
        orderGroupInfosMap.clear();
        orderGroupInfos.clear();

        for (LogisticsOrderInfo orderInfo : orderInfos) {
            // Each order is keyed by the label translatePassDay derives from its create_time, so
            // orders with equal labels share one group.
            String date_str = DateTimeTranslaterUtils.translatePassDay(orderInfo.getCreate_time());

            // Example: three orders whose labels come out as A, B, A give group A holding orders 1
            // and 3, followed by group B holding order 2.
            if (orderGroupInfosMap.containsKey(date_str)) {
                List<LogisticsOrderInfo> groupInfos = orderGroupInfosMap.get(date_str);
                groupInfos.add(orderInfo);
            } else {
                List<LogisticsOrderInfo> groupInfos = new ArrayList<>();
                groupInfos.add(orderInfo);
                orderGroupInfosMap.put(date_str, groupInfos);
            }
        }

        // Turns each map entry into a LogisticsOrderGroupInfo in the map's insertion order, so
        // headings follow the first appearance of each day in the list.
        Iterator<Map.Entry<String, List<LogisticsOrderInfo>>> it = orderGroupInfosMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<LogisticsOrderInfo>> entry = it.next();
            LogisticsOrderGroupInfo orderGroupInfo = new LogisticsOrderGroupInfo();
            orderGroupInfo.setDay(entry.getKey());
            orderGroupInfo.setOrderInfos(entry.getValue());
            orderGroupInfos.add(orderGroupInfo);
        }

        adapter.setData(orderGroupInfos);
    }

    @Override
    public void lazyInit(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }
}
