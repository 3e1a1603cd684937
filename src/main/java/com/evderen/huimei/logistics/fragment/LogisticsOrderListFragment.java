/*
 * Shows a paged list of orders for one tab, filtered by the tab position and the start and end
 * times given to newInstants. The list is shown in sections, one for each day. A refresh asks for
 * page 1 and replaces orderInfos, while a load-more asks for the next page and appends to it.
 * After either one, dealData regroups the whole list by day and hands the sections to the adapter.
 * The adapter sends messages to mHandler: one starts a pickup request for an order, the other
 * fetches the full order and opens LogisticsLuJiaActivity with it.
 */
package com.evderen.huimei.logistics.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.order.LogisticsLuJiaActivity;
import com.evderen.huimei.logistics.adapter.LogisticsOrderSectionAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderGroupInfo;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pull-to-refresh and load-more callbacks come from super_recyclerview, which gets this fragment
 * as both listeners in initView.
 */
public class LogisticsOrderListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {


    /**
     * Tab index read from the arguments. getData turns it into the filter fields below, and it
     * stays fixed for the life of the instance.
     */
    private int posi;
    private SuperRefreshRecyclerView super_recyclerview;
    private LogisticsOrderSectionAdapter adapter;
    /**
     * Last page asked for. Page numbers start at 1, and a failed load-more rolls this back.
     */
    private int pageIndex;
    private String order_state;
    private String is_lan;
    private String is_lu;
    private String is_cancel;
    private String is_lanjie;
    private String start_time;
    private String end_time;
    /**
     * Flat list of every order loaded so far, across all pages. dealData rebuilds the day sections
     * from it.
     */
    private List<LogisticsOrderInfo> orderInfos = new ArrayList<>();

    private List<LogisticsOrderGroupInfo> orderGroupInfos = new ArrayList<LogisticsOrderGroupInfo>();
    /**
     * Maps a day label to that day's orders. Being a LinkedHashMap, it keeps days in the order
     * they first appear in orderInfos, so sections follow the order the server returned.
     */
    private Map<String, List<LogisticsOrderInfo>> orderGroupInfosMap = new LinkedHashMap<String, List<LogisticsOrderInfo>>();

    /**
     * Build instances only through this factory: onCreateView reads all three values from the
     * arguments and would fail with no arguments set.
     */
    public static LogisticsOrderListFragment newInstants(int posi, String start_time, String end_time) {
        LogisticsOrderListFragment fragment = new LogisticsOrderListFragment();
        Bundle args = new Bundle();
        args.putInt("posi", posi);
        args.putString("start_time", start_time);
        args.putString("end_time", end_time);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The values are read here, not in onCreate, so they are set before super.init runs the
        // setup hooks below.
        posi = getArguments().getInt("posi");
        start_time = getArguments().getString("start_time");
        end_time = getArguments().getString("end_time");
        View view = inflater.inflate(R.layout.fragment_order_list, null, false);
        super.init(view);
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
                // Ignores taps that come too close together, so repeated taps on the empty view do
                // not start several reloads.
                if (SPUtils.isFastClick()) {
                    return;
                }
                getData();
            }
        });
    }


    @Override
    public void initData() {
        getData();
    }

    private void initView(View view) {
        super_recyclerview = view.findViewById(R.id.super_recyclerview);
        View empty_lstv = view.findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(empty_lstv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        super_recyclerview.init(mLayoutManager, this, this);
        //设置是否开启上拉加载
        super_recyclerview.setLoadingMoreEnable(true);
        //设置是否开启下拉刷新
        super_recyclerview.setRefreshEnabled(true);


        // The adapter gets mHandler, so item actions come back as messages handled below and not
        // as direct calls.
        adapter = new LogisticsOrderSectionAdapter(getContext(), mHandler);
        super_recyclerview.setAdapter(adapter);
    }


    /**
     * Sets the filters for this tab, then reloads page 1. Because posi never changes, the same
     * branch runs every time. For example, posi 3 sends an empty order_state with is_lan "1".
     * Positions outside 0 to 6 leave every filter field unchanged.
     */
    public void getData() {
        if (posi == 0) {
            order_state = "";
        } else if (posi == 1) {
            order_state = "WAITELAN";
        } else if (posi == 2) {
            order_state = "WAITEPRICE";
        } else if (posi == 3) {
            order_state = "";
            is_lan = "1";
        } else if (posi == 4) {
            order_state = "";
            is_lu = "1";
        } else if (posi == 5) {
            order_state = "";
            is_cancel = "1";
        } else if (posi == 6) {
            order_state = "";
            is_lanjie = "1";
        }
        refreshData();

    }

    /**
     * msg.obj must be a LogisticsOrderInfo for both cases. Any other msg.what is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://揽件
                    LogisticsOrderInfo orderInfo = (LogisticsOrderInfo) msg.obj;
                    goLanJian(orderInfo.getOrderNum());
                    break;
                case 2:
                    LogisticsOrderInfo orderInfo2 = (LogisticsOrderInfo) msg.obj;
                    getOrderInfo(orderInfo2.getOrderNum());
                    break;
            }
        }
    };

    /**
     * Asks for the order by number alone, with the other lookup arguments empty. A null result
     * does nothing, and a valid one is passed whole to LogisticsLuJiaActivity under the
     * "orderInfo" extra.
     */
    private void getOrderInfo(String orderNum) {
        OrderRequest.getOrderInfo("", orderNum, "", "", new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                if (object == null) return;
                LogisticsOrderInfo order = (LogisticsOrderInfo) object;
                Intent intent = new Intent(getContext(), LogisticsLuJiaActivity.class);
                intent.putExtra("orderInfo", order);
                startActivity(intent);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorType) {
                showToast(errorMsg);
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
     * Starts over from page 1 with the current filters. On success it replaces orderInfos
     * outright.
     */
    private void refreshData() {
        pageIndex = 1;
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", pageIndex);
        requestParams.put("order_state", order_state);
        requestParams.put("is_lan", is_lan);
        requestParams.put("is_lu", is_lu);
        requestParams.put("is_cancel", is_cancel);
        requestParams.put("is_lanjie", is_lanjie);
        requestParams.put("start_time", start_time);
        requestParams.put("end_time", end_time);
        showLoadingSmallToast();
        OrderRequest.getOrderList(requestParams, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                // A null result keeps the previous list. The empty or data view is then chosen
                // from whatever orderInfos now holds.
                if (object != null) {
                    orderInfos = (List<LogisticsOrderInfo>) object;
                    dealData();
                }
                if (orderInfos == null || orderInfos.size() == 0) {
                    super_recyclerview.showEmpty();
                } else {
                    super_recyclerview.showData();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorType) {
                hideLoadingSmallToast();
                showToast(errorMsg);
                // Stops the refresh spinner on failure too, so the pull-to-refresh gesture is not
                // left stuck.
                super_recyclerview.setRefreshing(false);
            }
        });
    }

    /**
     * Moves to the next page before the request, sending the same filters as refreshData.
     */
    private void lordMoreData() {
        pageIndex++;
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", pageIndex);
        requestParams.put("order_state", order_state);
        requestParams.put("is_lan", is_lan);
        requestParams.put("is_lu", is_lu);
        requestParams.put("is_cancel", is_cancel);
        requestParams.put("is_lanjie", is_lanjie);
        requestParams.put("start_time", start_time);
        requestParams.put("end_time", end_time);
        OrderRequest.getOrderList(requestParams, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                super_recyclerview.setLoadingMore(false);
                if (object != null) {
                    List<LogisticsOrderInfo> infoList = (List<LogisticsOrderInfo>) object;
                    // New rows are appended, and dealData regroups the full list. A day split
                    // across two pages therefore ends up as one section: two orders from one day
                    // at the end of page 1 and one from the same day on page 2 form a single
                    // section of three.
                    orderInfos.addAll(infoList);
                    dealData();
                }
                if (orderInfos == null || orderInfos.size() == 0) {
                    super_recyclerview.showEmpty();
                } else {
                    super_recyclerview.showData();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorType) {
                super_recyclerview.setLoadingMore(false);
                showToast(errorMsg);
                // Undoes the increment so the next load-more asks for the same page again. For
                // example, if loading page 2 fails, pageIndex goes back to 1 and the next try
                // sends page 2 again.
                pageIndex--;
            }
        });
    }


    /**
     * Rebuilds both group collections from scratch on every call. Clearing them first keeps a
     * refresh from mixing old sections with new ones.
     */
    private void dealData() {
        if (orderInfos == null) return;
        orderGroupInfosMap.clear();
        orderGroupInfos.clear();
        for (LogisticsOrderInfo info : orderInfos) {
            // Orders with the same day label share a section. Within a section they keep their
            // order from orderInfos.
            String priDay = DateTimeTranslaterUtils.translatePassDay(info.getCreate_time());
            if (orderGroupInfosMap.containsKey(priDay)) {
                List<LogisticsOrderInfo> list2 = orderGroupInfosMap.get(priDay);
                list2.add(info);

            } else {
                List<LogisticsOrderInfo> list = new ArrayList<LogisticsOrderInfo>();
                list.add(info);
                orderGroupInfosMap.put(priDay, list);
            }
        }
        for (Map.Entry<String, List<LogisticsOrderInfo>> entry : orderGroupInfosMap.entrySet()) {
            LogisticsOrderGroupInfo orderGroupInfo = new LogisticsOrderGroupInfo();
            orderGroupInfo.setDay(entry.getKey());
            orderGroupInfo.setOrderInfos(entry.getValue());
            orderGroupInfos.add(orderGroupInfo);
        }
        // The adapter always receives the same orderGroupInfos list object, now refilled.
        adapter.setData(orderGroupInfos);
    }


    /**
     * Sends the pickup request for one order. Success and failure each play their own sound.
     * Success then reloads the tab from page 1, so the list shows the order's new state.
     */
    private void goLanJian(String orderNum) {


        showLoadingSmallToast();

        OrderRequest.goLanJian(orderNum, "", new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                soundUtil.playSound();
                hideLoadingSmallToast();
                showToast(successMsg);
                getData();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorType) {
                soundUtil.playErrorSound();
                hideLoadingSmallToast();
                showToast(errorMsg);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages and clears the handler so no message runs after the fragment is
        // destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void lazyInit(View visibileView, Bundle savedInstanceState) {

    }
}
