/*
 * Shows one intercepted courier order and lets the courier confirm the interception. The order id
 * and order number come from the launching intent. getOrderInfo fetches the order, stores it in
 * orderInfo and calls refreshView, which fills the labels and rebuilds the button row. A 确认拦截
 * button opens a confirmation dialog, then dealIntercept sends the order number with a combined
 * reason and, on success, fetches the order again so the screen shows the new state. initSubViews
 * has to run before initData because the fetch callback writes into the views it looks up.
 */
package com.evderen.huimei.logistics.activity.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.OrderButtonModel;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * 快递员已被拦截订单信息
 */
public class LogisticsOrderInterceptInfoActivity extends BaseActivity {

    private TextView status_tv;
    private TextView shipping_sn_tv;
    private TextView order_sn_tv;
    private RelativeLayout jijianCode_rl;
    private TextView jijianCode_sn_tv;
    private TextView store_id_tv;
    private TextView order_time_tv;
    private TextView receive_tv;
    private TextView phone_num_tv;
    private TextView receive_address_tv;
    private Spinner spinner;
    private EditText other_reason_edit;
    private LinearLayout deal_btn_ll;
    private TextView intercept_content;
    /**
     * Last order returned by the server; it stays null until the first successful fetch and is
     * read by the click handler and the confirm dialog at the moment they run.
     */
    private LogisticsOrderInfo orderInfo;
    /**
     * Intent extras kept in fields so the same order can be fetched again after an intercept
     * succeeds.
     */
    private String mId;
    private String orderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_order_intercept_info);
        initSubViews();
        initData();
    }

    public void initSubViews() {

        status_tv = findViewById(R.id.status_tv);
        shipping_sn_tv = findViewById(R.id.shipping_sn_tv);
        order_sn_tv = findViewById(R.id.order_sn_tv);
        jijianCode_rl = findViewById(R.id.jijianCode_rl);
        jijianCode_sn_tv = findViewById(R.id.jijianCode_sn_tv);
        store_id_tv = findViewById(R.id.store_id_tv);
        order_time_tv = findViewById(R.id.order_time_tv);
        receive_tv = findViewById(R.id.receive_tv);
        phone_num_tv = findViewById(R.id.phone_num_tv);
        receive_address_tv = findViewById(R.id.receive_address_tv);
        spinner = findViewById(R.id.spinner);
        other_reason_edit = findViewById(R.id.other_reason_edit);
        deal_btn_ll = findViewById(R.id.deal_btn_ll);
        // Starts the reason picker at its first entry.
        spinner.setSelection(0);
        intercept_content = findViewById(R.id.intercept_content);

    }

    public void initData() {
        mId = getIntent().getStringExtra("id");
        orderNum = getIntent().getStringExtra("orderNum");
        getOrderInfo(mId, orderNum);
    }

    private void getOrderInfo(String id, String orderNum) {
        showLoadingSmallToast();
        OrderRequest.getOrderInfo(id, orderNum, "", "",
                new SPSuccessListener() {
                    @Override
                    public void onRespone(String successMsg, Object data) {
                        hideLoadingSmallToast();
                        // A success with no payload keeps the previous orderInfo and leaves the
                        // views as they were.
                        if (data == null) {
                            return;
                        }
                        // The payload must be a LogisticsOrderInfo; any other type makes this cast
                        // throw ClassCastException.
                        orderInfo = (LogisticsOrderInfo) data;
                        refreshView();
                    }
                }, new SPFailuredListener() {
                    @Override
                    public void onRespone(String errorMsg, int errorType) {
                        hideLoadingSmallToast();
                        // On failure the screen keeps what it already shows and only the server
                        // message is displayed.
                        showToast(errorMsg);
                    }
                });
    }


    private void refreshView() {
        if (orderInfo == null) {
            return;
        }
        // Buttons are built when lanjie_state is 2 or order_state is 5 (the inert 已拦截). Any other
        // combination leaves the status text as it was and no buttons.
        deal_btn_ll.removeAllViews();
        // lanjie_state is tested before order_state here, but getOrderButtonModelByOrder tests
        // order_state first. So an order with lanjie_state 2 and order_state 5 reads 拦截中 and still
        // gets the 已拦截 button.
        if (orderInfo.getLanjie_state() == 2) {
            status_tv.setText("拦截中");
            //显示的按钮
            buildProductButtonGallery(deal_btn_ll, getOrderButtonModelByOrder(orderInfo));
        } else if (orderInfo.getOrder_state() == 5) {
            status_tv.setText("已拦截");
            buildProductButtonGallery(deal_btn_ll, getOrderButtonModelByOrder(orderInfo));
        }
        // An empty tracking number shows 待系统分配 instead of a blank label.
        if (SPStringUtils.isEmpty(orderInfo.getExpress_num())) {
            shipping_sn_tv.setText("待系统分配");
        } else {
            shipping_sn_tv.setText(orderInfo.getExpress_num());
        }
        order_sn_tv.setText(orderInfo.getOrderNum());
        // Concatenating with an empty string yields a String, so setText treats the value as text
        // and never, if the code is an int, as a resource id.
        store_id_tv.setText(orderInfo.getStore_code() + "");
        order_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(orderInfo.getCreate_time()));
        receive_tv.setText(orderInfo.getRecName());
        phone_num_tv.setText(orderInfo.getRecMobile());
        // Province, city, area and street are joined with no separator, and a null part appears as
        // the text null.
        String compAddress = orderInfo.getRecProvince() + orderInfo.getRecCity()
                + orderInfo.getRecArea() + orderInfo.getRecAddr();
        receive_address_tv.setText(compAddress);
        intercept_content.setText(orderInfo.getLanjie_reason());
    }


    /**
     * Returns at most one model: 已拦截 when order_state is 5, otherwise 确认拦截 when lanjie_state is 2.
     * Any other order yields an empty list, and the button row stays empty.
     */
    private List<OrderButtonModel> getOrderButtonModelByOrder(final LogisticsOrderInfo orderInfo) {
        List<OrderButtonModel> mOrderButtons = new ArrayList<>();
        if (orderInfo.getOrder_state() == 5) {
            mOrderButtons.add(new OrderButtonModel("已拦截", 1, true));
        } else if (orderInfo.getLanjie_state() == 2) {
            mOrderButtons.add(new OrderButtonModel("确认拦截", 2, true));
        } else if (orderInfo.getOrder_state() == 3) {
        } else if (orderInfo.getOrder_state() == 4) {
        }
        return mOrderButtons;
    }

    private void buildProductButtonGallery(LinearLayout deal_btn_ll,
                                           final List<OrderButtonModel> models) {
        // Clearing first means each refresh replaces the row rather than appending another copy of
        // the buttons.
        deal_btn_ll.removeAllViews();
        if (models == null || models.size() <= 0) {
            return;
        }
        for (int i = 0; i < models.size(); i++) {
            OrderButtonModel orderButtonModel = models.get(i);
            // Inflating against the row without attaching gives the root LinearLayout params; the
            // view is added only after it has been configured.
            View v = LayoutInflater.from(this).inflate(
                    R.layout.logistics_order_button, deal_btn_ll, false);
            TextView click_tv = v.findViewById(R.id.btn);
            click_tv.setText(orderButtonModel.getText());
            click_tv.setFocusable(false);
            // The model's tag is stored on the view so the shared click logic below can tell which
            // action was pressed.
            click_tv.setTag(R.id.key_tag_index1, orderButtonModel.getTag());

            ViewGroup.LayoutParams params = click_tv.getLayoutParams();
            // Highlighted buttons stretch across the row in yellow, and the others are fixed at
            // 45dp, converted to pixels for the screen density, in gray.
            if (orderButtonModel.isLight()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                click_tv.setBackgroundResource(R.drawable.logistics_order_btn_yellow);
                click_tv.setTextColor(getResources().getColor(R.color.logistics_order_btn_yellow));
            } else {
                params.width = UIUtil.dip2px(this, 45);
                click_tv.setBackgroundResource(R.drawable.logistics_order_btn_gray);
                click_tv.setTextColor(getResources().getColor(R.color.logistics_order_btn_gray));
            }
            click_tv.setLayoutParams(params);
            click_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read at click time, so if the order was fetched again after the
                    // buttons were built, the newer order is used.
                    if (orderInfo == null) {
                        return;
                    }
                    // The tag goes through toString, so any tag whose text is an integer works,
                    // and non-numeric text throws NumberFormatException. Case 1 (已拦截) does
                    // nothing, and case 2 starts the confirm flow.
                    int index = Integer.valueOf(view.getTag(R.id.key_tag_index1).toString());
                    switch (index) {
                        case 1:
                            break;
                        case 2:
                            // The order number, not the intent's id extra, is what gets sent as
                            // the id.
                            dealInterceptConfirm(orderInfo.getOrderNum());
                            break;
                    }
                }
            });
            deal_btn_ll.addView(v);
        }
    }

    private void dealInterceptConfirm(final String id) {

        showConfirmDialog("确认拦截该订单？", "确认拦截", new SPConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickOk(int code) {
                // The sent reason is the stored intercept reason, a space, then the trimmed extra
                // text. For example, 地址错误 with box text " 客户要求 " gives "地址错误 客户要求"; an empty box
                // leaves a trailing space.
                String reason=orderInfo.getLanjie_reason()+" "+other_reason_edit.getText().toString().trim();
                dealIntercept(id, reason);
            }
        }, 1);
    }

    /**
     * Sends the intercept for the given order number. On success it shows the server message and
     * reloads the order with the original intent extras, which redraws the status and the buttons.
     */
    private void dealIntercept(String id, String reason) {
        OrderRequest.dealIntercept(id, reason,
                new SPSuccessListener() {
                    @Override
                    public void onRespone(String successMsg, Object data) {
                        hideLoadingSmallToast();
                        showToast(successMsg);
                        getOrderInfo(mId, orderNum);
                    }
                }, new SPFailuredListener() {
                    @Override
                    public void onRespone(String errorMsg, int errorType) {
                        hideLoadingSmallToast();
                        showToast(errorMsg);
                    }
                });
    }

}
