/*
 * Lists the staff accounts from UserRequest.getStaffs, removes an account after the user confirms,
 * and opens AddStaffActivity to add one. Each change ends in refreshData, which reloads the whole
 * list. That happens after a successful delete, when AddStaffActivity returns RESULT_OK for
 * request code 16, and when the empty view is tapped. Pull-to-refresh and load-more are switched
 * off, and their listener methods have empty bodies. The staffs field holds the last list received
 * and decides whether the empty view or the rows are shown.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.StaffManageAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.Staff;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;

import java.util.List;

public class StaffManageActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SuperRefreshRecyclerView super_recyclerview;
    /**
     * This is the last list received. A response with a null object does not clear it, so the
     * earlier list stays on screen.
     */
    private List<Staff> staffs;
    private StaffManageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_manage);
        initView();
        initEvent();
        refreshData();
    }

    private void initView() {
        super_recyclerview = (SuperRefreshRecyclerView) findViewById(R.id.super_recyclerview);
        View emptyView = findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(emptyView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The activity is registered as both the refresh and the load-more listener, and then both
        // gestures are disabled.
        super_recyclerview.init(linearLayoutManager, this, this);
        super_recyclerview.setRefreshEnabled(false);
        super_recyclerview.setLoadingMoreEnable(false);

        adapter = new StaffManageAdapter(this);
        super_recyclerview.setAdapter(adapter);
    }

    private void initEvent() {
        super_recyclerview.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When SPUtils.isFastClick reports a rapid repeat tap, the tap is dropped, so a
                // burst of taps does not start several reloads.
                if (SPUtils.isFastClick()) {
                    return;
                }
                refreshData();
            }
        });
        adapter.setOnDeleteListener(new StaffManageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(String phone) {
                // The delete request is sent only from clickOk. The phone value passed in by the
                // adapter callback is captured here for it.
                showConfirmDialog("确认移除该账号吗？", "确认移除", new SPConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void clickOk(int flag) {
                        deleteStaff(phone);
                    }
                }, 1);
            }
        });
    }

    private void refreshData() {
        showLoadingSmallToast();
        UserRequest.getStaffs(new SPSuccessListener() {
            @Override
            public void onRespone(String response, Object object) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                // A null object leaves staffs and the adapter unchanged, and the check below then
                // uses the previous list. For example, if the first load returns null, staffs is
                // still null and the empty view is shown.
                if (object != null) {
                    staffs = (List<Staff>) object;
                    adapter.setData(staffs);
                }

                if (staffs == null || staffs.size() == 0) {
                    super_recyclerview.showEmpty();
                } else {
                    super_recyclerview.showData();
                }

            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String response, int errorCode) {
                // On failure the list and the empty/data state are left as they were; only the
                // server message is shown.
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                showToast(response);
            }
        });

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    private void deleteStaff(String phone) {
        showLoadingSmallToast();
        UserRequest.removeStaff(phone, new SPSuccessListener() {
            @Override
            public void onRespone(String response, Object object) {
                hideLoadingSmallToast();
                // The server's text is shown, and then the whole list is reloaded instead of the
                // row being removed locally, so the screen reflects the server state.
                showToast(response);
                refreshData();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String response, int errorCode) {
                hideLoadingSmallToast();
                showToast(response);
            }
        });
    }

    public void onAdd(View view) {
        if (SPUtils.isFastClick()) {
            return;
        }
        // The request code 16 must match the check in onActivityResult.
        startActivityForResult(new Intent(this, AddStaffActivity.class), 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of AddStaffActivity, does not trigger a
        // reload.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            refreshData();
        }
    }
}
