/*
 * Shows the information entries for one transfer, whose id arrives as the "transferid" int extra.
 * onCreate reads the id before calling refreshData, which passes it to
 * UserRequest.getTransferInfo. The list is loaded only once, because refresh and load-more are
 * disabled and initEvent, onRefresh and onLoadMore have empty bodies. The transferInfos field
 * holds the received list and decides whether the empty view or the rows are shown.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.TransferInfoAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.TransferInfo;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;

import java.util.List;

public class TransferInfoActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SuperRefreshRecyclerView super_recyclerview;
    private TransferInfoAdapter adapter;
    private List<TransferInfo> transferInfos;

    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_info);
        Intent intent = getIntent();
        // If the extra is missing, id is 0, and that value is still sent as the transfer id. The
        // id must be set before refreshData runs, because the request reads it.
        id = intent.getIntExtra("transferid", 0);
        initView();
        initEvent();
        refreshData();
    }

    private void initView() {
        super_recyclerview = (SuperRefreshRecyclerView) findViewById(R.id.super_recyclerview);
        View emptyView = findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(emptyView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        super_recyclerview.init(linearLayoutManager, this, this);
        // With both gestures off, the single load from onCreate is the only fetch this screen
        // makes.
        super_recyclerview.setLoadingMoreEnable(false);
        super_recyclerview.setRefreshEnabled(false);
        adapter = new TransferInfoAdapter(this);
        super_recyclerview.setAdapter(adapter);
    }

    private void refreshData() {
        showLoadingSmallToast();
        UserRequest.getTransferInfo(id, new SPSuccessListener() {
            @Override
            public void onRespone(String response, Object object) {
                hideLoadingSmallToast();
                // A null object leaves transferInfos null on this single load, so the check below
                // shows the empty view.
                if (object != null) {
                    transferInfos = (List<TransferInfo>) object;
                    adapter.setList(transferInfos);
                }
                if (transferInfos == null || transferInfos.size() == 0) {
                    super_recyclerview.showEmpty();
                } else {
                    super_recyclerview.showData();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String response, int errorCode) {
                // On failure only the indicator is hidden and the message shown. Neither showEmpty
                // nor showData is called, so the list area keeps whatever state it started in.
                hideLoadingSmallToast();
                showToast(response);
            }
        });
    }


    private void initEvent() {

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }
}
