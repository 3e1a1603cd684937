/*
 * Shows customers as a paged list in a pull-to-refresh, load-more recycler view. refreshData
 * resets page to 1 and replaces the list; loadMoreData advances page and appends to the same list.
 * Tapping an item, its manage action or the add action opens AddCustomerActivity for result 17,
 * and a RESULT_OK return reloads from page 1. customers and page are the state shared between the
 * two loaders and the adapter.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.CustomerManageAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.Customer;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理
 */
public class CustomerManageActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private SuperRefreshRecyclerView super_recyclerview;
    private CustomerManageAdapter adapter;
    private List<Customer> customers;
    /**
     * Pages start at 1. loadMoreData increments it before requesting and decrements it on failure,
     * so the next attempt asks for the same page again.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_manage);

        initView();
        initEvent();

        refreshData();
    }

    private void initView() {
        super_recyclerview=(SuperRefreshRecyclerView)findViewById(R.id.super_recyclerview);
        // The empty view also serves as a retry target; initEvent wires its click to refreshData.
        final View emptyView = findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(emptyView);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The activity is passed as both the refresh listener and the load-more listener, which
        // routes them to onRefresh and onLoadMore.
        super_recyclerview.init(linearLayoutManager, this, this);

        super_recyclerview.setRefreshEnabled(true);
        super_recyclerview.setLoadingMoreEnable(true);

        adapter=new CustomerManageAdapter(this);
        // Both the row click and the manage action open the same editor.
        adapter.setOnItemListener(new CustomerManageAdapter.OnItemListener() {
            @Override
            public void onItemClick(Customer customer) {
                editCustomer(customer);
            }

            @Override
            public void onManage(Customer customer) {
                editCustomer(customer);
            }
        });
        super_recyclerview.setAdapter(adapter);
    }

    private void editCustomer(Customer customer) {
        Intent intent = new Intent(CustomerManageActivity.this, AddCustomerActivity.class);
        // An existing customer goes to the editor as JSON under "Customer"; onAdd sends no extra,
        // so the editor starts empty.
        intent.putExtra("Customer", new Gson().toJson(customer));
        startActivityForResult(intent, 17);
    }

    private void initEvent() {
        super_recyclerview.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps so duplicate requests are not started.
                if (SPUtils.isFastClick())
                    return;
                refreshData();
            }
        });
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    public void onAdd(View view) {
        if (SPUtils.isFastClick())
            return;
        startActivityForResult(new Intent(CustomerManageActivity.this, AddCustomerActivity.class),17);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17&&resultCode==RESULT_OK) {
            refreshData();
        }
    }

    private void refreshData() {
        // Reset before the request so a later load-more continues from page 2.
        page=1;
        showLoadingSmallToast();
        UserRequest.getCustomers(page,
                new SPSuccessListener() {
                    @Override
                    public void onRespone(String msg, Object obj) {
                        hideLoadingSmallToast();
                        super_recyclerview.setRefreshing(false);

                        // A null result keeps the previous list, and the empty check below then
                        // looks at that older list.
                        if(obj!=null){
                            // This list object becomes the one that load-more appends to and the
                            // adapter is given again.
                            customers=(List<Customer>)obj;
                            adapter.setData(customers);
                        }
                        if(customers==null||customers.size()==0){
                            super_recyclerview.showEmpty();
                        }else{
                            super_recyclerview.showData();
                        }
                    }
                },new SPFailuredListener() {
                    @Override
                    public void onRespone(String err, int code) {
                        hideLoadingSmallToast();
                        super_recyclerview.setRefreshing(false);
                        showToast(err);
                    }
                });
    }

    private void loadMoreData() {
        page++;
        UserRequest.getCustomers(page,
                new SPSuccessListener() {
                    @Override
                    public void onRespone(String msg, Object obj) {
                        super_recyclerview.setLoadingMore(false);
                        if(obj!=null){
                            List<Customer> customerList=(List<Customer>)obj;
                            // customers is still null if no refresh has produced a list yet, so a
                            // new one is created before appending.
                            if(customers==null){
                                customers=new ArrayList<Customer>();
                            }
                            // Example: two pages of 10 give 20 rows with page=2. An empty page
                            // adds nothing, but page stays advanced.
                            customers.addAll(customerList);
                            adapter.setData(customers);
                        }
                        if(customers==null||customers.size()==0){
                            super_recyclerview.showEmpty();
                        }else{
                            super_recyclerview.showData();
                        }
                    }
                },new SPFailuredListener() {
                    @Override
                    public void onRespone(String err, int code) {
                        // Undoes the increment so the failed page is requested again on the next
                        // load-more.
                        page--;
                        super_recyclerview.setLoadingMore(false);
                        showToast(err);
                    }
                });
    }
}
