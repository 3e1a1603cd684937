/*
 * Shows a paged, flat list of orders filtered by an interception state taken from the tab
 * position. Data loads in onResume, not in initData, so page 1 is fetched again each time the
 * fragment resumes. The adapter reports an intercept request through a listener with the order
 * number and a reason. That request goes through a confirmation dialog and then a server call, and
 * on success the list reloads. Load-more appends to orderInfos and gives the adapter the whole
 * list each time.
 */
package com.evderen.huimei.logistics.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.adapter.LogisticsOrderInterceptSectionAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class LogisticsOrderListInterceptFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {


    /**
     * Tab index from the arguments, mapped to lanjie_state by updateLanjieState.
     */
    private int posi;
    private SuperRefreshRecyclerView super_recyclerview;
    private LogisticsOrderInterceptSectionAdapter adapter;
    private int pageIndex;
    /**
     * Interception filter sent with every list request. It is set only by updateLanjieState.
     */
    String lanjie_state;
    private List<LogisticsOrderInfo> orderInfos = new ArrayList<>();

    /**
     * Must be used to create instances, since onCreateView reads "posi" from the arguments.
     */
    public static LogisticsOrderListInterceptFragment newInstants(int posi) {
        LogisticsOrderListInterceptFragment fragment = new LogisticsOrderListInterceptFragment();
        Bundle args = new Bundle();
        args.putInt("posi", posi);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        posi = getArguments().getInt("posi");
        View view = inflater.inflate(R.layout.fragment_order_list_intercept, null, false);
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
                if (SPUtils.isFastClick()) {
                    return;
                }
                getData();
            }
        });
        // The adapter is created in initView, so this line needs initView to have run first, or it
        // throws a NullPointerException.
        adapter.setOnCheckListener(new LogisticsOrderInterceptSectionAdapter.OnItemListener() {
            @Override
            public void onIsIntercept(String orderNum, String reason) {
                dealInterceptConfirm(orderNum, reason);
            }
        });
    }

    /**
     * The parameters are final so the dialog callback can capture them. The intercept request is
     * sent only when the user confirms. The trailing 1 is passed to the dialog as its action type.
     */
    private void dealInterceptConfirm(final String orderNum, final String reason) {
        String tip = "确认拦截该订单？";
        String yesStr = "确认拦截";
        showConfirmDialog(tip, yesStr, new SPConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickOk(int actionType) {
                dealIntercept(orderNum, reason);

            }
        }, 1);
    }

    /**
     * On success it reloads page 1, so the intercepted order shows its new state.
     */
    private void dealIntercept(String orderNum, String reason) {
        showLoadingSmallToast();
        OrderRequest.dealIntercept(orderNum, reason, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                hideLoadingSmallToast();
                showToast(successMsg);
                getData();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorType) {
                hideLoadingSmallToast();
                showToast(errorMsg);
            }
        });
    }


    /**
     * Left empty because loading happens in onResume, which covers both the first display and
     * every return to this screen.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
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


        adapter = new LogisticsOrderInterceptSectionAdapter(getContext());
        super_recyclerview.setAdapter(adapter);
    }

    /**
     * posi 1 maps to "1" and posi 0 to "2". Any other position sends an empty state.
     */
    public void updateLanjieState() {
        if (posi == 1) {
            lanjie_state = "1";
        } else if (posi == 0) {
            lanjie_state = "2";
        } else {
            lanjie_state = "";
        }

    }

    public void getData() {
        updateLanjieState();
        refreshData();
    }


    /**
     * Recomputes the filter before paging. onRefresh skips this because getData has already set
     * lanjie_state during onResume, and posi never changes.
     */
    @Override
    public void onLoadMore() {
        updateLanjieState();
        lordMoreData();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }


    /**
     * Always sends an empty order_state, so the list is filtered only by lanjie_state and page. No
     * date range is sent.
     */
    private void refreshData() {
        pageIndex = 1;
        RequestParams requestParams = new RequestParams();
        requestParams.put("order_state", "");
        requestParams.put("page", pageIndex);
        requestParams.put("lanjie_state", lanjie_state);
        showLoadingSmallToast();
        OrderRequest.getOrderList(requestParams, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                // A null result keeps the current list and adapter contents. The view choice below
                // then rests on the old list.
                if (object != null) {
                    orderInfos = (List<LogisticsOrderInfo>) object;
                    adapter.setData(orderInfos);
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
                super_recyclerview.setRefreshing(false);
            }
        });
    }

    private void lordMoreData() {
        pageIndex++;
        RequestParams requestParams = new RequestParams();
        requestParams.put("page", pageIndex);
        requestParams.put("order_state", "");
        requestParams.put("lanjie_state", lanjie_state);
        OrderRequest.getOrderList(requestParams, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object object) {
                super_recyclerview.setLoadingMore(false);
                if (object != null) {
                    List<LogisticsOrderInfo> infoList = (List<LogisticsOrderInfo>) object;
                    // Appends the new page and gives the adapter the full list, not just the new
                    // rows.
                    orderInfos.addAll(infoList);
                    adapter.setData(orderInfos);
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
                // Rolls the page back so a failed page is asked for again on the next load-more.
                // For example, a failed page 3 leaves pageIndex at 2.
                pageIndex--;
            }
        });
    }


    @Override
    public void lazyInit(View visibileView, Bundle savedInstanceState) {

    }
}
