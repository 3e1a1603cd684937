/*
 * Shows a paged list of transfer records fetched with UserRequest.getTransfers. refreshData loads
 * page 1 and replaces transfers, while loadMoreData fetches the next page and appends it to the
 * same list; both then switch the view between data and empty. No filters exist, so the initial
 * load, pull-to-refresh and a tap on the empty view all go through refreshData.
 */
package com.evderen.huimei.logistics.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.adapter.TransferAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.Transfer;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;

import java.util.List;

public class TransferFragment extends BaseFragment implements OnRefreshListener,OnLoadMoreListener {
    private SuperRefreshRecyclerView super_recyclerview;
    private TransferAdapter adapter;
    /**
     * Every record loaded so far: replaced on refresh, extended on load more.
     */
    private List<Transfer> transfers;
    /**
     * Last page requested, reset to 1 by refreshData.
     */
    private int pageIndex;

    public static TransferFragment newInstants(){
        return new TransferFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_list, null, false);
        super.init(view);
        return view;
    }

    @Override
    public void lazyInit(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void initSubView(View view) {
        super_recyclerview = (SuperRefreshRecyclerView) view.findViewById(R.id.super_recyclerview);
        View emptyView = view.findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(emptyView);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // This fragment is both the refresh and the load-more listener, so pulls call onRefresh
        // and scrolling to the end calls onLoadMore.
        super_recyclerview.init(manager, this, this);
        super_recyclerview.setLoadingMoreEnable(true);
        super_recyclerview.setRefreshEnabled(true);
        adapter = new TransferAdapter(getContext());
        super_recyclerview.setAdapter(adapter);
    }

    @Override
    public void initEvent() {
        super_recyclerview.setOnEmptyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttled so one burst of taps starts a single reload.
                if (SPUtils.isFastClick())return;
                refreshData();
            }
        });
    }

    @Override
    public void initData() {
        refreshData();
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    @Override
    public void onRefresh() {
        refreshData();
    }
    /**
     * 刷新数据
     */
    public void refreshData(){
        pageIndex = 1;
        // The loading toast shows on every refresh, pull-to-refresh included, and both callbacks
        // hide it again.
        showLoadingSmallToast();
        UserRequest.getTransfers(pageIndex, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object data) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                // A null result keeps the earlier records; the empty view appears only when no
                // records are held at all.
                if(data!=null){
                    transfers = (List<Transfer>) data;
                    adapter.setList(transfers);
                }
                if(transfers != null && transfers.size() != 0){
                    super_recyclerview.showData();
                }else{
                    super_recyclerview.showEmpty();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int statCode) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                showToast(s);
            }
        });
    }

    private void loadMoreData(){
        // Raised before the request and lowered on failure, so a failed page 3 leaves the counter
        // at 2 and the next scroll asks for page 3 again.
        pageIndex++;
       UserRequest.getTransfers(pageIndex, new SPSuccessListener() {
           @Override
           public void onRespone(String msg, Object data) {
               super_recyclerview.setLoadingMore(false);
               if(data!=null){
                   List<Transfer>  infos = (List<Transfer>) data;
                   // Appending needs a list from an earlier successful refresh; while transfers is
                   // null the new page is not kept and setList receives null.
                   if (transfers != null) {
                       transfers.addAll(infos);
                   }
                   adapter.setList(transfers);
               }
               if(transfers != null && transfers.size() != 0){
                   super_recyclerview.showData();
               }else{
                   super_recyclerview.showEmpty();
               }
           }
       }, new SPFailuredListener() {
           @Override
           public void onRespone(String s, int statCode) {
               // Rolling the counter back keeps later requests from skipping the page that failed.
               pageIndex--;
               super_recyclerview.setLoadingMore(false);
               showToast(s);
           }
       });
    }

}
