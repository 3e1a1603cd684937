/*
 * Shows order and settlement counts for a date range and lets the user open filtered order lists
 * or ask for a withdrawal. On creation the range defaults to today, from 00.00.00 to 23.59.59.
 * refreshData sends that range to UserRequest.orderTongJi and fills the count views and the
 * adapter from the returned TongJiModel. Picking two dates in the dialog replaces star_time and
 * end_time and fetches again, and every navigation handler passes those same fields on, so the
 * counts and the lists opened from them share one range. Withdrawal takes two requests: onGetmoney
 * fetches account info, and only the confirmed dialog calls getMoney.
 */
package com.evderen.huimei.logistics.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.activity.expressstreet.AccountManageActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListActivity;
import com.evderen.huimei.logistics.adapter.LogisticsTongJiAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.model.ShopUserModel;
import com.evderen.huimei.logistics.model.TongJiItemModel;
import com.evderen.huimei.logistics.model.TongJiModel;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.TextFilterUtils;
import com.evderen.huimei.logistics.widget.LogisticsAccountDatePickerDialog;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnLoadMoreListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.OnRefreshListener;
import com.evderen.huimei.logistics.widget.swipetoloadlayout.SuperRefreshRecyclerView;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.List;

public class TongJiListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener,
        LogisticsAccountDatePickerDialog.OnDateSelectedListener {
    private RelativeLayout rl_tongji_money,rl_tongji_transfer;
    private TextView lujia_count,wait_lujia_count,lanjian_count,wait_lanjian_count,all_count,quxiao_count,end_day_tv,start_day_tv;
    private TextView tv_tongji_nopay,tv_tongji_payed,tv_tongji_title,tv_tongji_transfer_count,tv_tongji_tixian;
    private LinearLayout ll_tixian;
    private String mTitle;
    private LogisticsAccountDatePickerDialog datePickerDialog;
    /**
     * Range end as produced by date2Time; read by refreshData and by every handler that opens an
     * order list.
     */
    private String end_time;
    /**
     * Range start, written together with end_time in initSubViews and OnDateSelected, so the two
     * always come from the same selection.
     */
    private String star_time;
    private SuperRefreshRecyclerView super_recyclerview;
    private LogisticsTongJiAdapter adapter;
    /**
     * Logged-in user read once in onCreate; initSubViews dereferences it at once, so it has to be
     * non-null when the screen opens.
     */
    private SPUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_tongji_list);
        // Has to be set before initSubViews, which reads the user's ids to decide whether the
        // withdrawal row is visible.
        user= MyApplication.getInstance().getLoginUser();
        mTitle=this.getIntent().getStringExtra("title");
        initSubViews();
    }

    public void initSubViews() {
        tv_tongji_title=(TextView)findViewById(R.id.tv_tongji_title);
        tv_tongji_title.setText(mTitle);
        rl_tongji_money=(RelativeLayout) findViewById(R.id.rl_tongji_money);
        tv_tongji_nopay=(TextView)findViewById(R.id.tv_tongji_nopay);
        tv_tongji_payed=(TextView)findViewById(R.id.tv_tongji_payed);
        rl_tongji_transfer=(RelativeLayout) findViewById(R.id.rl_tongji_transfer);
        tv_tongji_transfer_count=(TextView)findViewById(R.id.tv_tongji_transfer_count);
        tv_tongji_tixian=(TextView)findViewById(R.id.tv_tongji_tixian);
        ll_tixian=(LinearLayout)findViewById(R.id.ll_tixian);
        // The withdrawal row is visible only when belong_id is nonzero, role_id is 8 and belong_id
        // equals admin_id. For example, belong_id 5 with admin_id 5 and role 8 shows it, while
        // belong_id 0 hides it whatever the role.
        if(user.getBelong_id()==0){
            ll_tixian.setVisibility(View.GONE);
        }else{
            if(user.getRole_id()==8&&user.getBelong_id()==user.getAdmin_id()){
                ll_tixian.setVisibility(View.VISIBLE);
            }else{
                ll_tixian.setVisibility(View.GONE);
            }
        }

        start_day_tv=(TextView)findViewById(R.id.start_day_tv);
        end_day_tv=(TextView)findViewById(R.id.end_day_tv);
        all_count=(TextView)findViewById(R.id.all_count);
        quxiao_count=(TextView)findViewById(R.id.quxiao_count);
        wait_lanjian_count=(TextView)findViewById(R.id.wait_lanjian_count);
        lanjian_count=(TextView)findViewById(R.id.lanjian_count);
        wait_lujia_count=(TextView)findViewById(R.id.wait_lujia_count);
        lujia_count=(TextView)findViewById(R.id.lujia_count);
        super_recyclerview=(SuperRefreshRecyclerView)findViewById(R.id.super_recyclerview);
        View empty_lstv = findViewById(R.id.empty_lstv);
        super_recyclerview.setEmptyView(empty_lstv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        super_recyclerview.init(linearLayoutManager, this, this);
        super_recyclerview.setRefreshEnabled(true);
        super_recyclerview.setLoadingMoreEnable(false);
        adapter = new LogisticsTongJiAdapter(this);
        super_recyclerview.setAdapter(adapter);
        // The dialog reports the chosen days back through OnDateSelected on this activity.
        datePickerDialog = new LogisticsAccountDatePickerDialog(this,this);
        initEvent();
        // The default range covers all of today. The concatenated text only parses if
        // getCurrentTime returns the date in the yyyy.MM.dd form the pattern expects.
        String currentTime=DateTimeTranslaterUtils.getCurrentTime();
        star_time= DateTimeTranslaterUtils.date2Time(currentTime+" 00.00.00", "yyyy.MM.dd HH.mm.ss");
        end_time= DateTimeTranslaterUtils.date2Time(currentTime+" 23.59.59", "yyyy.MM.dd HH.mm.ss");
        // Must run after star_time and end_time are set, because refreshData sends them as they
        // are.
        initData();

    }


    /**
     * Shows the loading toast before the first fetch. Both callbacks in refreshData hide it again.
     */
    public void initData() {
        showLoadingSmallToast();
        refreshData();

    }

    public void initEvent() {
        start_day_tv.setOnClickListener(this);
        end_day_tv.setOnClickListener(this);

    }




    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // No loading toast is shown here because the pull gesture has its own indicator. The
        // callbacks stop that indicator with setRefreshing(false).
        refreshData();

    }

    /**
     * Always asks for the "all" category over the current range. Each callback first hides the
     * toast and stops the refresh indicator, so progress ends even when no data arrives.
     */
    private void refreshData(){
        UserRequest.orderTongJi("all",star_time,end_time,new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object successData) {
                hideLoadingSmallToast();
                super_recyclerview.setRefreshing(false);
                // With null data the views keep the values from the previous fetch.
                if(successData==null){
                    return;
                }
                TongJiModel tongJiModel=(TongJiModel)successData;
                // The empty-string prefix turns whatever TextFilterUtils.getNumber returns into
                // text for setText.
                all_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getOrder_count()));
                quxiao_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getCancle_count()));
                wait_lanjian_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getWait_lan_count()));
                lanjian_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getIs_lan_count()));
                wait_lujia_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getWait_lu_count()));
                lujia_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getIs_lu_count()));
                tv_tongji_nopay.setText(""+TextFilterUtils.getNumber(tongJiModel.getWait_statis_count()));
                tv_tongji_payed.setText(""+TextFilterUtils.getNumber(tongJiModel.getIs_statis_count()));
                tv_tongji_transfer_count.setText(""+TextFilterUtils.getNumber(tongJiModel.getTransfer_count()));
                tv_tongji_tixian.setText(""+TextFilterUtils.getNumber(tongJiModel.getTransfer_count()));
                // The same response's order list feeds the recycler view, so the list and the
                // counts above it describe one range.
                List<TongJiItemModel> itemModels=tongJiModel.getOrder_list();
                adapter.setList(itemModels);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorCode) {
                // On failure the server's message is shown and the earlier counts and list stay on
                // screen.
                hideLoadingSmallToast();
                showToast(errorMsg);
                super_recyclerview.setRefreshing(false);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Both date labels open the same dialog, because one selection of two days sets both ends.
        if (viewId == R.id.end_day_tv || viewId == R.id.start_day_tv) {
            if (datePickerDialog != null) {
                datePickerDialog.show();
            }
        }
    }


    /**
     * The View parameter gives the signature that a layout's android:onClick attribute needs. The
     * shown code never calls these handlers directly. This one opens the account screen with posi
     * 1.
     */
    public void onNoPay(View view){
        Intent intent=new Intent(this, AccountManageActivity.class);
        intent.putExtra("posi",1);
        startActivity(intent);
    }

    /**
     * Same screen as onNoPay, with posi 0.
     */
    public void onPayed(View view){
        Intent intent=new Intent(this, AccountManageActivity.class);
        intent.putExtra("posi",0);
        startActivity(intent);
    }

    /**
     * Same screen again, with posi 2.
     */
    public void onTransferCount(View view){
        Intent intent=new Intent(this, AccountManageActivity.class);
        intent.putExtra("posi",2);
        startActivity(intent);
    }

    /**
     * First step of a withdrawal. It only fetches account info and asks the user to confirm. Money
     * is requested later, in getMoney, from the dialog's OK.
     */
    public void onGetmoney(View view){
        showLoadingSmallToast();
        UserRequest.getUserInfoToMoney(new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object successData) {
                hideLoadingSmallToast();
                if(successData==null){
                    return;
                }
                ShopUserModel shopUserModel=(ShopUserModel)successData;
                // A can_transfer value of 1 shows the user's real name, mobile and withdrawable
                // sum for checking. Any other value shows the server's tips text in a dialog whose
                // buttons do nothing.
                if(shopUserModel.getCan_transfer()==1){
                    // Only this confirmation's OK leads on to getMoney.
                    showConfirmDialog("请核对信息：" + shopUserModel.realname + "," + shopUserModel.getMobile() + ", 可提现金额：" + shopUserModel.getSum_money(), "提现", null, new SPConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void clickOk(int position) {
                            //提现
                            getMoney();
                        }
                    }, new SPConfirmDialog.ConfirmDialogCloseListener() {
                        @Override
                        public void clickClose(int position) {

                        }
                    }, 1);
                }else{
                    showConfirmDialog(shopUserModel.tips, "退出", null, new SPConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void clickOk(int position) {

                        }
                    }, new SPConfirmDialog.ConfirmDialogCloseListener() {
                        @Override
                        public void clickClose(int position) {

                        }
                    }, 1);
                }

            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorCode) {
                hideLoadingSmallToast();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Sends the withdrawal request and shows the server's message either way. It does not refetch
     * the statistics, so the figures on screen stay as they were.
     */
    private void getMoney(){
        showLoadingSmallToast();
        UserRequest.getMoney(new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object successData) {
                hideLoadingSmallToast();
                showToast(successMsg);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorCode) {
                hideLoadingSmallToast();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Uses the general order list with posi 0. The other list handlers below open the category
     * list with a title.
     */
    public void goAllOrderList(View view){
        Intent intent=new Intent(this, LogisticsOrderListActivity.class);
        intent.putExtra("posi", 0);
        intent.putExtra("start_time",star_time);
        intent.putExtra("end_time",end_time);
        startActivity(intent);
    }

    /**
     * The category handlers pass posi 1 to 5 together with matching titles: waiting 揽件 1, waiting
     * 录价 2, done 揽件 3, done 录价 4, cancelled 5. Each also passes the current range, so the list
     * matches the count the user tapped.
     */
    public void goWaitLanOrderList(View view){
        Intent intent=new Intent(this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("posi", 1);
        intent.putExtra("title",  "待揽件");
        intent.putExtra("start_time",star_time);
        intent.putExtra("end_time",end_time);
        startActivity(intent);
    }

    public void goWaitLuOrderList(View view){
        Intent intent=new Intent(this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("title",  "待录价");
        intent.putExtra("posi", 2);
        intent.putExtra("start_time",star_time);
        intent.putExtra("end_time",end_time);
        startActivity(intent);
    }

    public void goHasLan(View view){
        Intent intent=new Intent(this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("title",  "已揽件");
        intent.putExtra("start_time",star_time);
        intent.putExtra("end_time",end_time);
        intent.putExtra("posi", 3);
        startActivity(intent);
    }

    public void goHasLu(View view){
        Intent intent=new Intent(this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("title",  "已录价");
        intent.putExtra("posi", 4);
        intent.putExtra("start_time",star_time);
        intent.putExtra("end_time",end_time);
        startActivity(intent);
    }

    public void goCancel(View view){
        Intent intent=new Intent(this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("title",  "已取消");
        intent.putExtra("posi", 5);
        intent.putExtra("start_time",star_time);
        intent.putExtra("end_time",end_time);
        startActivity(intent);
    }


    /**
     * Acts only when at least two days arrive. Null or a single day leaves the range and labels
     * unchanged, and any days after the second are ignored.
     */
    @Override
    public void OnDateSelected(List<CalendarDay> dates) {
        if (dates == null) {
            return;
        }
        if (dates.size() > 1) {
            CalendarDay date1 = dates.get(0);
            CalendarDay date2 = dates.get(1);
            // Whichever day is earlier becomes the start, so the picking order does not matter.
            // Equal days take the else branch, which sets start and end to the same instant.
            if (date1.isBefore(date2)) {
                start_day_tv.setText(date1.toString() + "(不含)");
                end_day_tv.setText(date2.toString());
                // Both ends use 23.59.59. The start therefore falls at the end of the first day,
                // so that day is left out, which the "(不含)" ("not included") label marks. Picking
                // day A before day B covers the day after A through the whole of B. This differs
                // from the default range, which covers all of today.
                star_time= DateTimeTranslaterUtils.date2Time(date1.toString()+" 23.59.59", "yyyy.MM.dd HH.mm.ss");
                end_time= DateTimeTranslaterUtils.date2Time(date2.toString()+" 23.59.59", "yyyy.MM.dd HH.mm.ss");

            } else {
                start_day_tv.setText(date2.toString() + "(不含)");
                end_day_tv.setText(date1.toString());
                star_time= DateTimeTranslaterUtils.date2Time(date2.toString()+" 23.59.59", "yyyy.MM.dd HH.mm.ss");
                end_time= DateTimeTranslaterUtils.date2Time(date1.toString()+" 23.59.59", "yyyy.MM.dd HH.mm.ss");
            }
            // Fetches again at once with the new range. Order lists opened later pick up the same
            // values from the fields.
            showLoadingSmallToast();
            refreshData();
        }
    }
}
