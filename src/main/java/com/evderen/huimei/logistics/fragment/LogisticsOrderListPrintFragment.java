/*
 * Lists logistics orders for one tab, lets the user select them and sends the selection to a
 * Bluetooth printer through the host activity. getData rebuilds the filter fields from posi and
 * keyword in updateFilters, then refreshData fetches page 1 and replaces orderInfos, while
 * load-more appends later pages to that same list. The adapter reports selection changes back
 * through a listener that keeps the all-select toggle and the "打印 (n)" label in step.
 * printSelected passes the selected orders to the host's onPrint and locks the button until an
 * ACTION_READ_DATA_END broadcast marked complete arrives; the receiver is only registered between
 * onStart and onStop. Row actions from the adapter arrive as mHandler messages 1 and 2, and
 * cancelling goes through a confirm dialog first.
 */
package com.evderen.huimei.logistics.fragment;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsLuJiaActivity;
import com.evderen.huimei.logistics.adapter.LogisticsOrderPrintSectionAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.evderen.huimei.logistics.widget.ToggleRadioButton;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class LogisticsOrderListPrintFragment extends BaseFragment implements OnRefreshListener,OnLoadMoreListener {
    private ToggleRadioButton rb_allSelect;
    private TextView toPrint;

    private SuperRefreshRecyclerView super_recyclerview;
    private LogisticsOrderPrintSectionAdapter adapter;
    /**
     * Every order loaded for the current filters: refreshData replaces it, lordMoreData appends to
     * it and select-all copies it.
     */
    private List<LogisticsOrderInfo> orderInfos;
    /**
     * Last page requested: set to 1 by refreshData and raised by one for each load-more, so after
     * two load-mores it is 3.
     */
    private int pageIndex;

    /**
     * Filter values sent with every list request; updateFilters recomputes the date and tab
     * fields, while keyword is set only by getData(String) and is kept for all later requests
     * until replaced.
     */
    String start_time,end_time,is_print,is_lan,keyword;
    private int posi;
    /**
     * posi is kept in the arguments bundle, so a fragment re-created by the system keeps its
     * tab. updateFilters maps 0 and 1 to unprinted orders with is_lan "0" or
     * "1", 2 to printed orders, and anything else to no date range.
     */
    public static LogisticsOrderListPrintFragment newInstants(int posi){
        LogisticsOrderListPrintFragment fm = new LogisticsOrderListPrintFragment();
        Bundle args = new Bundle();
        args.putInt("posi", posi);
        fm.setArguments(args);
        return fm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the bundle set in newInstants.
        posi = getArguments().getInt("posi");
        View view = inflater.inflate(R.layout.fragment_order_list_print, null, false);
        super.init(view);
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceConnFactoryManager.ACTION_READ_DATA_END);
        // Paired with the unregister in onStop, so a print-finished broadcast sent while the
        // fragment is stopped is not received here and the button keeps its "打印中..." state.
        getActivity().registerReceiver(receiver,filter);
    }
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiver);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Only a completed run with at least one item resets the button. Otherwise it stays
     * unclickable and reads "打印中..." as printSelected left it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DeviceConnFactoryManager.ACTION_READ_DATA_END.equals(action)){
                List<LogisticsOrderInfo> data = intent.getParcelableArrayListExtra(DeviceConnFactoryManager.BUNDLE_DATA);
                // A missing COMPLETE extra reads as false, so such a broadcast leaves the button
                // as it is.
                boolean complete = intent.getBooleanExtra(DeviceConnFactoryManager.COMPLETE, false);
                if (complete) {
                    if (data.size() > 0) {
                        // Selection is dropped after a finished run so the next print starts from
                        // nothing selected, matching the reset label.
                        adapter.setSelected(null);
                        toPrint.setClickable(true);
                        toPrint.setText("打印 (0)");
                    }
                }
            }
        }};
    @Override
    public void initSubView(View view) {
        initView(view);
    }

    @Override
    public void initEvent() {
        super_recyclerview.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick throttles repeated taps so one burst of taps does not start several
                // reloads.
                if (SPUtils.isFastClick())return;
                getData();
            }
        });
        adapter.setOnCheckListener(new LogisticsOrderPrintSectionAdapter.OnItemListener() {
            @Override
            public void onIsCheckAll(boolean isCheckAll) {
                rb_allSelect.setChecked(isCheckAll);
                toPrint.setText("打印 ("+adapter.getSelectMapData().size()+")");
            }

            @Override
            public void onIsCancel(final String expressOrderId) {
                ((BaseActivity)getActivity()).showConfirmDialog("是否取消该订单？", "取消订单", new SPConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void clickOk(int which) {
                        dealCancel(expressOrderId);
                    }
                }, 1);
            }
        });
        rb_allSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows loaded the click only shows a message and the selection and label
                // stay as they are.
                if (adapter.getData().size() == 0) {
                    showToast("没有数据可选择。");
                    return;
                }
                // The toggle's checked state decides between selecting every loaded order and
                // dropping the selection, and the label follows.
                if (rb_allSelect.isChecked()){
                    dealCheckAll(true);
                    toPrint.setText("打印 ("+adapter.getSelectMapData().size()+")");
                }else{
                    dealCheckAll(false);
                    toPrint.setText("打印 (0)");
                }
            }
        });
        //打印
        toPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both guards must pass, first that rows exist and then that at least one is
                // selected, before any Bluetooth work starts.
                if (adapter.getData().size() == 0) {
                    showToast("没有数据可打印。");
                    return;
                }
                if (adapter.getSelectMapData().size() == 0) {
                    showToast("请选择数据可打印。");
                    return;
                }
                printSelected();
            }
        });
    }

    public void dealCancel(String expressOrderId) {
        // On success the server message is shown and the list reloads from page 1 with fresh
        // filters; on failure only the message is shown and the list is unchanged.
        OrderRequest.dealOrderCancel(expressOrderId, new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object o) {
                showToast(s);
                getData();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int statCode) {
                showToast(msg);
            }
        });
    }


    /**
     * 全选或者取消
     * @param isCheckAll
     */
    public void dealCheckAll(boolean isCheckAll) {
        // Before the first successful load there is nothing to select, so both branches are
        // skipped.
        if(orderInfos == null)return;
        if (isCheckAll) {
            dealAllCheck();
        }
        else {
            adapter.setSelected(null);
        }
    }
    /**
     * Hands the adapter a new list holding the same orders, so later appends to orderInfos by
     * load-more do not change this selection list.
     */
    private void dealAllCheck(){
        List<LogisticsOrderInfo> infos = new ArrayList<LogisticsOrderInfo>();
        infos.addAll(orderInfos);
        adapter.setSelected(infos);
    }

    private void printSelected() {
        // getAdapter returns null on hardware without Bluetooth, so printing stops before any
        // connection work.
        BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        if (mBluetoothManager.getAdapter()==null){
            showToast("设备不支持蓝牙");
            return;
        }
        BaseActivity hostActivity = (BaseActivity) getActivity();
        // The host's id picks its slot in the shared connection array; a missing or disconnected
        // entry starts Bluetooth setup and device search, shows the device dialog and returns, so
        // the user taps print again once connected.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[hostActivity.id] == null ||
                !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[hostActivity.id].getConnState()) {
            hostActivity.initBluetooth();
            hostActivity.searchDeviceOrOpenBluetooth();
            hostActivity.showBluetoolthDialog();
            return;
        }
        // Copies the selection map's values into the ArrayList that onPrint takes, in the map's
        // iteration order.
        ArrayList<LogisticsOrderInfo> infos = new ArrayList<>();
        for (LogisticsOrderInfo info : adapter.getSelectMapData().values()) {
            infos.add(info);
        }
        hostActivity.onPrint(infos);

        // Locked until the receiver sees a completed run.
        toPrint.setClickable(false);
        toPrint.setText("打印中...");
    }

    @Override
    public void initData() {
        getData();
    }

    private void initView(View view) {
        rb_allSelect = (ToggleRadioButton) view.findViewById(R.id.rb_allSelect);

        toPrint = (TextView) view.findViewById(R.id.tv_toprint);

        super_recyclerview = (SuperRefreshRecyclerView) view.findViewById(R.id.super_recyclerview);
        View emptyView = view.findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(emptyView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        super_recyclerview.init(manager, this, this);
        super_recyclerview.setLoadingMoreEnable(true);
        super_recyclerview.setRefreshEnabled(true);
        // The adapter gets mHandler so that row actions are posted back to this fragment as
        // messages.
        adapter = new LogisticsOrderPrintSectionAdapter(getContext(),mHandler);
        super_recyclerview.setAdapter(adapter);
    }

    public void updateFilters(){
        // Without a keyword the query covers only the current day, from 00.00.00 to 23.59.59 on
        // the date given by getCurrentTime; with a keyword both bounds are null, so no date range
        // is sent.
        if (TextUtils.isEmpty(keyword))
        {
            String currentTime = DateTimeTranslaterUtils.getCurrentTime();
            start_time = DateTimeTranslaterUtils.date2Time( currentTime+ " 00.00.00", "yyyy.MM.dd HH.mm.ss");
            end_time = DateTimeTranslaterUtils.date2Time( currentTime+ " 23.59.59", "yyyy.MM.dd HH.mm.ss");
        }
        else
        {
            start_time = null;
            end_time = null;
            }
        // posi is fixed per instance, so tab 2 never assigns is_lan and any tab above 2 never
        // assigns is_print or is_lan; those fields go out as null.
        if (posi == 0) {
            is_print = "no";
            is_lan = "0";
        } else if(posi == 1){
            is_print = "no";
            is_lan = "1";
        }else if(posi == 2){
            is_print = "yes";
        }else {
            start_time = null;
            end_time = null;
        }
    }


    /**
     * Shared reload path for initData, empty-view retries, cancel and pickup: filters first, then
     * page 1.
     */
    public void getData() {
        updateFilters();
        refreshData();
    }
    public void getData(String keyWord) {
        // The keyword is kept for later refreshes and load-mores too; passing null or "" returns
        // to the current-day range.
        keyword = keyWord;
        getData();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both codes carry a LogisticsOrderInfo in msg.obj: 1 marks that order as picked up, 2
            // opens its detail page.
            switch (msg.what) {
                case 1:
                    //揽件
                    LogisticsOrderInfo orderInfo = (LogisticsOrderInfo) msg.obj;
                    goLanJian(orderInfo.getOrderNum());
                    break;
                case 2:
                    //路嘉物流查看
                    LogisticsOrderInfo logisticsOrderInfo = (LogisticsOrderInfo) msg.obj;
                    getOrderInfo(logisticsOrderInfo.getOrderNum());
                    break;
            }
        }

    };

    private void getOrderInfo(String orderNum) {
        // Looks the order up by number with the other arguments left empty, and opens
        // LogisticsLuJiaActivity with the result as the "orderInfo" extra; a null result opens
        // nothing.
        OrderRequest.getOrderInfo("", orderNum, "", "", new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object o) {
                if (o == null)return;
                LogisticsOrderInfo orderInfo = (LogisticsOrderInfo) o;
                Intent intent = new Intent(getContext(), LogisticsLuJiaActivity.class);
                intent.putExtra("orderInfo",orderInfo);
                startActivity(intent);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int statCode) {
                showToast(s);
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Recomputes the day range from the current time before asking for the next page.
        updateFilters();
        lordMoreData();
    }

    @Override
    public void lazyInit(View rootView, Bundle savedInstanceState) {

    }

    /**
     * Does not call updateFilters, so it reuses the filters and day range from the last getData.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }
    /**
     * 刷新数据
     */
    private void refreshData(){
        // Resetting to 1 is what lets lordMoreData count up from the first page again.
        pageIndex = 1;
        RequestParams params = new RequestParams();
        params.put("order_state", "");
        params.put("page", pageIndex);
        params.put("start_time", start_time);
        params.put("end_time", end_time);
        params.put("is_print", is_print);
        params.put("is_lan", is_lan);
        params.put("keyword", keyword);
        // The loading toast depends on keyword being null, so an empty-string keyword also skips
        // it; both callbacks repeat the same test so show and hide stay paired while keyword is
        // unchanged.
        if (keyword==null) {
            showLoadingSmallToast();
        }
        OrderRequest.getOrderList(params, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object data) {
                if (keyword == null) {
                    hideLoadingSmallToast();
                }
                super_recyclerview.setRefreshing(false);
                // A null result keeps the previous orders, and the empty view is then chosen from
                // whatever orderInfos holds.
                if(data!=null){
                    orderInfos = (List<LogisticsOrderInfo>) data;
                    adapter.setData(orderInfos);
                }
                if(orderInfos != null && orderInfos.size() != 0){
                    super_recyclerview.showData();
                }else{
                    super_recyclerview.showEmpty();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int statCode) {
                if (keyword == null) {
                    hideLoadingSmallToast();
                }
                showToast(s);
                super_recyclerview.setRefreshing(false);
            }
        });
    }
    /**
     * 加载更多数据
     */
    private void lordMoreData(){
        // Raised before the request and lowered again in the failure callback, so if page 2 fails
        // the next load-more asks for page 2 again.
        pageIndex++;
        RequestParams params = new RequestParams();
        params.put("page", pageIndex);
        params.put("order_state", "");
        params.put("start_time", start_time);
        params.put("end_time", end_time);
        params.put("is_print", is_print);
        params.put("is_lan", is_lan);
        params.put("keyword", keyword);
        OrderRequest.getOrderList(params, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object data) {
                super_recyclerview.setLoadingMore(false);
                if(data!=null){
                    List<LogisticsOrderInfo>  infos = (List<LogisticsOrderInfo>) data;
                    // New orders are appended to the same list the adapter and select-all use,
                    // then the whole list is handed back to the adapter.
                    orderInfos.addAll(infos);
                    adapter.setData(orderInfos);
                }
                if(orderInfos != null && orderInfos.size() != 0){
                    super_recyclerview.showData();
                }else{
                    super_recyclerview.showEmpty();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int statCode) {
                super_recyclerview.setLoadingMore(false);
                showToast(s);
                pageIndex--;
            }
        });
    }

    private void goLanJian(String orderNum) {
        // Success plays the sound and reloads from page 1 so the order shows its new state;
        // failure plays the error sound and only shows the message.
        showLoadingSmallToast();
        OrderRequest.goLanJian(orderNum, "", new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object o) {
                soundUtil.playSound();
                hideLoadingSmallToast();
                showToast(msg);
                getData();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String error, int statCode) {
                soundUtil.playErrorSound();
                hideLoadingSmallToast();
                showToast(error);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped so no row action runs after destruction, and the field is
        // cleared.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
