/*
 * Shows one logistics order's details. It reads an id and an order number from the launching
 * Intent and fetches the order through OrderRequest.getOrderInfo. The result is stored in
 * orderInfo, and refreshView redraws every field from it. The fetch runs in both onCreate and
 * onResume, so the screen reloads each time it comes back to the front. Copy and show icons put a
 * tracking, order or jijian code on the clipboard or into a ShowCodeDialog. Action buttons that
 * depend on the order state are rebuilt on every refresh: tag 1 calls OrderRequest.goLanJian and
 * refetches on success, and tag 2 opens LogisticsLuJiaActivity with the current orderInfo.
 */
package com.evderen.huimei.logistics.activity.order;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.OrderButtonModel;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.widget.ShowCodeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * Serves as the single click listener for the six copy and show icons; the generated action
 * buttons use their own anonymous listeners instead.
 */
public class LogisticsOrderInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are bound in initSubViews, which must run before initEvent or refreshView, since
     * both dereference these fields.
     */
    private TextView send_name_tv, send_address_tv, take_name_tv, take_address_tv, type_tv, pretect_protocol_tv,
            company_tv, shipping_sn_tv,
            order_sn_tv, order_time_tv, weight_tv, logistics_price_type_tv, logistics_price_tv,
            pretect_price_tv, pay_price_tv, status_tv;
    private ImageView shipping_copy_iv, shipping_show_iv, order_copy_iv, order_show_iv, jijianCode_copy_iv,
            jijianCode_show_iv;
    private LinearLayout deal_btn_ll;
    private SimpleDraweeView company_icon;
    /**
     * This row is hidden when the order has no jijian code, so its copy and show icons can only be
     * tapped while a code is displayed.
     */
    private RelativeLayout jijianCode_rl;
    private TextView jijianCode_sn_tv;


    /**
     * Both values come from the Intent extras "id" and "orderNum" and are passed unchanged to
     * every fetch, including the refetch after goLanJian.
     */
    private String orderNum;
    private String id;
    /**
     * Holds the latest successful response. It stays null until the first success and keeps its
     * old value after a failure or a null response, which is why the button handler checks it for
     * null.
     */
    private LogisticsOrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_order_info);
        // Views are bound before the fetch starts, and listeners are attached right after it; the
        // response arrives asynchronously, after this method returns.
        initSubViews();
        initData();
        initEvent();
    }

    public void initSubViews() {
        send_name_tv = (TextView) findViewById(R.id.send_name_tv);
        send_address_tv = (TextView) findViewById(R.id.send_address_tv);
        take_name_tv = (TextView) findViewById(R.id.take_name_tv);
        take_address_tv = (TextView) findViewById(R.id.take_address_tv);
        type_tv = (TextView) findViewById(R.id.type_tv);
        pretect_protocol_tv = (TextView) findViewById(R.id.pretect_protocol_tv);
        company_tv = (TextView) findViewById(R.id.company_tv);
        shipping_sn_tv = (TextView) findViewById(R.id.shipping_sn_tv);
        order_sn_tv = (TextView) findViewById(R.id.order_sn_tv);
        order_time_tv = (TextView) findViewById(R.id.order_time_tv);
        weight_tv = (TextView) findViewById(R.id.weight_tv);
        logistics_price_type_tv = (TextView) findViewById(R.id.logistics_price_type_tv);
        logistics_price_tv = (TextView) findViewById(R.id.logistics_price_tv);
        pretect_price_tv = (TextView) findViewById(R.id.pretect_price_tv);
        pay_price_tv = (TextView) findViewById(R.id.pay_price_tv);
        shipping_copy_iv = (ImageView) findViewById(R.id.shipping_copy_iv);
        shipping_show_iv = (ImageView) findViewById(R.id.shipping_show_iv);
        order_copy_iv = (ImageView) findViewById(R.id.order_copy_iv);
        order_show_iv = (ImageView) findViewById(R.id.order_show_iv);
        deal_btn_ll = (LinearLayout) findViewById(R.id.deal_btn_ll);
        company_icon = (SimpleDraweeView) findViewById(R.id.company_icon);
        status_tv = (TextView) findViewById(R.id.status_tv);
        //集件号
        jijianCode_rl = (RelativeLayout) findViewById(R.id.jijianCode_rl);
        jijianCode_sn_tv = (TextView) findViewById(R.id.jijianCode_sn_tv);
        jijianCode_copy_iv = (ImageView) findViewById(R.id.jijianCode_copy_iv);
        jijianCode_show_iv = (ImageView) findViewById(R.id.jijianCode_show_iv);
    }

    public void initData() {
        id = getIntent().getStringExtra("id");
        orderNum = getIntent().getStringExtra("orderNum");
        getOrderInfo(id, orderNum);
    }

    public void initEvent() {
        shipping_copy_iv.setOnClickListener(this);
        shipping_show_iv.setOnClickListener(this);
        order_copy_iv.setOnClickListener(this);
        order_show_iv.setOnClickListener(this);
        jijianCode_copy_iv.setOnClickListener(this);
        jijianCode_show_iv.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first start, so each launch sends two
        // requests. Returning from LogisticsLuJiaActivity refetches the order, so any changes made
        // there are shown.
        getOrderInfo(id, orderNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The order and jijian cases rely on the empty-text checks inside copySN and
            // showCodeDialog.
            case R.id.jijianCode_copy_iv:
                copySN(jijianCode_sn_tv.getText().toString());
                break;
            case R.id.jijianCode_show_iv:
                showCodeDialog(jijianCode_sn_tv.getText().toString());
                break;
            case R.id.order_copy_iv:
                copySN(order_sn_tv.getText().toString());
                break;
            case R.id.order_show_iv:
                showCodeDialog(order_sn_tv.getText().toString());
                break;
            case R.id.shipping_copy_iv:
                // The shipping code is skipped when it is empty or when it equals the placeholder
                // that refreshView sets for a missing express number, so the placeholder is never
                // copied or shown as a code.
                if (!TextUtils.isEmpty(shipping_sn_tv.getText())) {
                    if (!shipping_sn_tv.getText().toString().equals("待系统分配")) {
                        copySN(shipping_sn_tv.getText().toString());
                    }
                }
                break;
            case R.id.shipping_show_iv:
                if (!TextUtils.isEmpty(shipping_sn_tv.getText())) {
                    if (!shipping_sn_tv.getText().toString().equals("待系统分配")) {
                        showCodeDialog(shipping_sn_tv.getText().toString());
                    }
                }
                break;
        }
    }


    private void getOrderInfo(String id, String orderNum) {
        // The two empty strings fill the request's remaining parameters. Both callbacks hide the
        // loading indicator, so it never stays up after a reply.
        showLoadingSmallToast();
        OrderRequest.getOrderInfo(id, orderNum, "", "", new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object obj) {
                hideLoadingSmallToast();
                // A null result leaves the current display as it is, with no message to the user.
                if (obj == null) {
                    return;
                }
                orderInfo = (LogisticsOrderInfo) obj;
                refreshView();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int errorNo) {
                hideLoadingSmallToast();
                showToast(msg);
            }
        });
    }


    private void refreshView() {
        if (orderInfo == null)
            return;
        send_name_tv.setText(orderInfo.getSendName() + " " + orderInfo.getSendMobile());
        send_address_tv.setText(orderInfo.getSendProvince() + orderInfo.getSendCity()
                + orderInfo.getSendArea() + orderInfo.getSendAddr());
        take_name_tv.setText(orderInfo.getRecName() + " " + orderInfo.getRecMobile());
        take_address_tv.setText(orderInfo.getRecProvince() + orderInfo.getRecCity()
                + orderInfo.getRecArea() + orderInfo.getRecAddr());
        type_tv.setText(orderInfo.getGoods_type());
        // An empty statement price, or one that parses to zero, shows "无保价". For example, "0.00"
        // parses to 0 and shows that text, while "200" shows "200元 物品声明价值".
        if (SPStringUtils.isEmpty(orderInfo.getStatement_price()))
            pretect_protocol_tv.setText("无保价");
        else if (Double.parseDouble(orderInfo.getStatement_price()) == 0)
            pretect_protocol_tv.setText("无保价");
        else
            pretect_protocol_tv.setText(orderInfo.getStatement_price() + "元 物品声明价值");
        if (!SPStringUtils.isEmpty(orderInfo.getLogo())) {
            company_icon.setImageURI(SPUtils.getImageUri(this, SPUtils.getImageUrl(orderInfo.getLogo())));
        } else {
            // Without a logo, a Uri with the res scheme and the resource id of yellow_bg as its
            // path makes the SimpleDraweeView load the local drawable.
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.yellow_bg))
                    .build();
            company_icon.setImageURI(uri);
        }
        company_tv.setText(orderInfo.getLogistics_name());
        // onClick compares the shipping text against this exact placeholder, so the two strings
        // must be changed together.
        if (SPStringUtils.isEmpty(orderInfo.getExpress_num()))
            shipping_sn_tv.setText("待系统分配");
        else
            shipping_sn_tv.setText(orderInfo.getExpress_num());
        order_sn_tv.setText(orderInfo.getOrderNum());
        // When the row is hidden, jijianCode_sn_tv keeps whatever text it had before, but that
        // text cannot be reached because the icons are hidden too.
        if (TextUtils.isEmpty(orderInfo.getJijian_code())) {
            jijianCode_rl.setVisibility(View.GONE);
        } else {
            jijianCode_rl.setVisibility(View.VISIBLE);
            jijianCode_sn_tv.setText(orderInfo.getJijian_code());
        }
        order_time_tv.setText(SPUtils.convertFullTimeFromPhpTime(orderInfo.getCreate_time()));
        weight_tv.setText(orderInfo.getWeight() + "kg");

        //订单状态 预估运费/录价金额
        if (orderInfo.getOrder_state() == 1) {
            // States 1 and 2 label the fee as an estimate, and states 3 to 5 label it as the
            // entered amount. In state 3 the status depends on pay_state, where 1 means paid and
            // anything else unpaid. Any other state leaves both labels with their previous text.
            logistics_price_type_tv.setText("预估运费：");
            status_tv.setText("待揽件");
        } else if (orderInfo.getOrder_state() == 2) {
            status_tv.setText("待录价");
            logistics_price_type_tv.setText("预估运费：");
        } else if (orderInfo.getOrder_state() == 3) {
            logistics_price_type_tv.setText("录价金额：");
            if (orderInfo.getPay_state() == 1)
                status_tv.setText("已付款");
            else
                status_tv.setText("待付款");
        } else if (orderInfo.getOrder_state() == 4) {
            status_tv.setText("已取消");
            logistics_price_type_tv.setText("录价金额：");
        } else if (orderInfo.getOrder_state() == 5) {
            status_tv.setText("已拦截");
            logistics_price_type_tv.setText("录价金额：");
        }
        // Both prices are shown raw after the currency sign, without the two-decimal formatting
        // used for their sum.
        logistics_price_tv.setText("¥" + orderInfo.getOrder_price());
        pretect_price_tv.setText("¥" + orderInfo.getOrder_sure_price());
        // Both prices must parse as numbers. The sum is shown with two decimals, so "12" + "3"
        // shows "¥15.00", and 0.1 + 0.2 shows "¥0.30".
        pay_price_tv.setText("¥" + String.format(Locale.US, "%.2f", Double.parseDouble(orderInfo.getOrder_price())
                + Double.parseDouble(orderInfo.getOrder_sure_price())));

        //快递公司下的订单状态
        buildProductButtonGallery(deal_btn_ll, getOrderButtonModelByOrder(orderInfo));

    }

    /**
     * An empty string does nothing. Otherwise a plain-text clip with a null label replaces the
     * clipboard's primary clip, and a confirmation toast follows.
     */
    public void copySN(String content) {
        if (TextUtils.isEmpty(content))
            return;
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText(null, content);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        showToast("已复制到剪切板");
    }

    private void showCodeDialog(String code) {
        if (TextUtils.isEmpty(code))
            return;
        // The dialog instance is not kept; only its constructor is called, with this activity and
        // the code.
        new ShowCodeDialog(this, code);
    }

    /**
     * State 1 yields one highlighted button with tag 1, and state 2 one with tag 2. Every other
     * state yields an empty list, which leaves the button bar empty. These tags must match the
     * switch in buildProductButtonGallery.
     */
    private List<OrderButtonModel> getOrderButtonModelByOrder(LogisticsOrderInfo order) {
        List<OrderButtonModel> list = new ArrayList<>();
        if (order.getOrder_state() == 1)//待揽件
        {
            list.add(new OrderButtonModel("确认揽件", 1, true));
        } else if (order.getOrder_state() == 2)//待录价
        {
            list.add(new OrderButtonModel("去录价", 2, true));
        }

        return list;
    }

    /**
     * 商品 订单 界面有按钮条
     *
     * @param gallery
     * @param datas
     */
    private void buildProductButtonGallery(LinearLayout gallery, List<OrderButtonModel> datas) {
        // Old buttons are cleared first because this runs on every refresh (each onResume and
        // after goLanJian); without it, buttons would pile up.
        gallery.removeAllViews();
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                OrderButtonModel btnModel = datas.get(i);
                View view = LayoutInflater.from(this).inflate(R.layout.logistics_order_info_button, gallery, false);
                TextView btn = (TextView) view.findViewById(R.id.btn);
                btn.setText(btnModel.getText());
                btn.setFocusable(false);
                // The int tag is stored under key_tag_index1 and read back as a string in the
                // click handler. For example, 2 becomes "2", then 2 again, which opens
                // LogisticsLuJiaActivity.
                btn.setTag(R.id.key_tag_index1, btnModel.getTag());
                // These are the button's own layout params from the inflated layout, not the
                // root's. The width is set to 60dp for highlighted buttons and 45dp for others,
                // converted to pixels by UIUtil.dip2px.
                ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
                if (btnModel.isLight()) {
                    layoutParams.width = UIUtil.dip2px(this, 60);
                    btn.setBackgroundResource(R.drawable.logistics_order_btn_yellow);
                    btn.setTextColor(getResources().getColor(R.color.logistics_order_btn_yellow));
                } else {
                    layoutParams.width = UIUtil.dip2px(this, 45);
                    btn.setBackgroundResource(R.drawable.logistics_order_btn_gray);
                    btn.setTextColor(getResources().getColor(R.color.logistics_order_btn_gray));
                }
                btn.setLayoutParams(layoutParams);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // orderInfo is read when the button is clicked, not captured when it is
                        // built, so the latest fetched order is used.
                        if (orderInfo == null)
                            return;
                        int tag = Integer.valueOf(v.getTag(R.id.key_tag_index1).toString());
                        switch (tag) {
                            case 1:
                                goLanJian(orderInfo.getOrderNum());
                                break;
                            case 2:
                                Intent intent = new Intent(LogisticsOrderInfoActivity.this, LogisticsLuJiaActivity.class);
                                // This putExtra call compiles only because LogisticsOrderInfo is
                                // Serializable or Parcelable, the types putExtra accepts for
                                // objects.
                                intent.putExtra("orderInfo", orderInfo);
                                startActivity(intent);

                                break;
                        }
                    }
                });
                gallery.addView(view);
            }
        }
    }

    /**
     * On success, it plays soundUtil's sound, hides the loader, toasts the server message and
     * refetches the order so the status and buttons update. On failure, it plays the error sound
     * and toasts the message without refetching.
     */
    private void goLanJian(String orderNum) {
        showLoadingSmallToast();
        OrderRequest.goLanJian(orderNum, "", new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object obj) {
                soundUtil.playSound();
                hideLoadingSmallToast();
                showToast(msg);
                // The qualified field is needed because the parameter orderNum hides the
                // activity's field of the same name. Together with id, it repeats the request made
                // in initData.
                getOrderInfo(id, LogisticsOrderInfoActivity.this.orderNum);

            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int errorNo) {
                soundUtil.playErrorSound();
                hideLoadingSmallToast();
                showToast(msg);
            }
        });
    }
}
