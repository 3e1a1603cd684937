/*
 * Shows one logistics order on a screen where staff record, or in change mode revise, its parcel
 * weight and freight and submit them to the server. The order arrives as a parcelable intent
 * extra, and its belong_id decides the mode: when it is 0, freight is worked out from first-weight
 * and continued-weight rates and the declared-value and insurance fields are locked; otherwise
 * those two fields can be edited and the order's own price is shown as a guide. Button clicks and
 * text watchers form a chain: weight edits rewrite the freight field, and freight or insurance
 * edits rewrite the total. dealPrice does the arithmetic, and importPrice checks the fields and
 * posts them through OrderRequest.
 */
package com.evderen.huimei.logistics.activity.order;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.DoubleUtil;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.TextFilterUtils;
import com.loopj.android.http.RequestParams;

/**
 * 物流修改录价
 */
public class LogisticsLuJiaActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Mode flags for dealPrice: the first returns the computed freight string, and the second
     * returns freight field plus insurance field.
     */
    private static final int COUNT_CARRIAGE_EXPENSES = 1; //运费计算
    private static final int COUNT_SUM_EXPENSES = 2; //总价格计算
    private TextView title_tv;
    private TextView company_tv;
    private TextView order_sn_tv;
    private TextView shipping_sn_tv;
    private ImageView reduce_weight_iv;
    private ImageView add_weight_iv;
    private ImageView reduce_count_iv;
    private ImageView add_count_iv;
    private EditText weight_et;
    private EditText count_ed;
    private Button ok_btn;
    private LogisticsOrderInfo orderInfo;
    /**
     * Set only inside dealPrice's rate-based branch (belong_id 0). Otherwise it keeps the default
     * 0. It is the floor for the freight minus button, and it seeds empty freight, declared-value
     * or insurance fields when their plus button is pressed.
     */
    private double minPrice; //最低运费
    private TextView shipping_price_tv;
    private TextView lujia_price_tv;
    private TextView jijiancode_sn_tv;
    /**
     * Read from the intent. When true, the title becomes the change-price title and the previously
     * recorded weight and amount are shown.
     */
    private boolean isChangePrice = false;

    private LinearLayout sure_price_ll;
    private TextView price_tv;
    private ImageView reduce_statement_price_iv;
    private ImageView add_statement_price_iv;
    private ImageView reduce_sure_price_iv;
    private ImageView add_sure_price_iv;
    private EditText statement_price_ed;
    private EditText sure_price_ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_price);

        // initView dereferences orderInfo on nearly every line, so the extra must be present
        // before initView runs.
        orderInfo = getIntent().getParcelableExtra("orderInfo");
        isChangePrice = getIntent().getBooleanExtra("isChangePrice",false);

        initView();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        company_tv = (TextView) findViewById(R.id.company_tv);
        order_sn_tv = (TextView) findViewById(R.id.order_sn_tv);
        shipping_sn_tv = (TextView) findViewById(R.id.shipping_sn_tv);
        reduce_weight_iv = (ImageView) findViewById(R.id.reduce_weight_iv);
        add_weight_iv = (ImageView) findViewById(R.id.add_weight_iv);
        reduce_count_iv = (ImageView) findViewById(R.id.reduce_count_iv);
        add_count_iv = (ImageView) findViewById(R.id.add_count_iv);
        weight_et = (EditText) findViewById(R.id.weight_et);
        count_ed = (EditText) findViewById(R.id.count_ed);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        shipping_price_tv = (TextView) findViewById(R.id.shipping_price_tv);
        lujia_price_tv = (TextView) findViewById(R.id.lujia_price_tv);
        jijiancode_sn_tv = (TextView) findViewById(R.id.jijiancode_sn_tv);

        sure_price_ll = (LinearLayout) findViewById(R.id.sure_price_ll);
        price_tv = (TextView) findViewById(R.id.price_tv);
        reduce_statement_price_iv = (ImageView) findViewById(R.id.reduce_statement_price_iv);
        add_statement_price_iv = (ImageView) findViewById(R.id.add_statement_price_iv);
        reduce_sure_price_iv = (ImageView) findViewById(R.id.reduce_sure_price_iv);
        add_sure_price_iv = (ImageView) findViewById(R.id.add_sure_price_iv);
        statement_price_ed = (EditText) findViewById(R.id.statement_price_ed);
        sure_price_ed = (EditText) findViewById(R.id.sure_price_ed);
        TextFilterUtils.setPriceFilter(statement_price_ed);
        TextFilterUtils.setPriceFilter(sure_price_ed);
        // These initial values are set before the watchers are attached in the else branch below,
        // so filling them here triggers no watcher.
        statement_price_ed.setText(orderInfo.getStatement_price());
        sure_price_ed.setText(orderInfo.getOrder_sure_price());

        // For belong_id 0, the declared-value and insurance fields are disabled and their four
        // buttons get no click listener, so only the minus icons need greying.
        if (orderInfo.getBelong_id() == 0) {
            statement_price_ed.setEnabled(false);
            sure_price_ed.setEnabled(false);

            reduce_statement_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
            reduce_sure_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
        } else {
            reduce_statement_price_iv.setOnClickListener(this);
            add_statement_price_iv.setOnClickListener(this);
            reduce_sure_price_iv.setOnClickListener(this);
            add_sure_price_iv.setOnClickListener(this);

            statement_price_ed.addTextChangedListener(statementTextWatcher);
            sure_price_ed.addTextChangedListener(sureTextWatcher);
        }

        TextFilterUtils.setPriceFilter(count_ed);
        reduce_weight_iv.setOnClickListener(this);
        add_weight_iv.setOnClickListener(this);
        reduce_count_iv.setOnClickListener(this);
        add_count_iv.setOnClickListener(this);
        ok_btn.setOnClickListener(this);
        // Both watchers are attached before the initial freight setText at the end of initView, so
        // that call already runs countTextWatcher.
        weight_et.addTextChangedListener(weightTextWatcher);
        count_ed.addTextChangedListener(countTextWatcher);

        if (SPStringUtils.isEmpty(orderInfo.getLogistics_name())) {
            company_tv.setText("物流公司：名称异常");
        } else {
            company_tv.setText("物流公司：" + orderInfo.getLogistics_name());
        }
        if (SPStringUtils.isEmpty(orderInfo.getOrderNum())) {
            order_sn_tv.setText("订单号：订单号异常");
        } else {
            order_sn_tv.setText("订单号：" + orderInfo.getOrderNum());
        }
        if (SPStringUtils.isEmpty(orderInfo.getExpress_num())) {
            shipping_sn_tv.setText("运单号：待系统生成");
        } else {
            shipping_sn_tv.setText("运单号：" + orderInfo.getExpress_num());
        }
        if (SPStringUtils.isEmpty(orderInfo.getJijian_code())) {
            jijiancode_sn_tv.setText("寄件码：无");
        } else {
            jijiancode_sn_tv.setText("寄件码：" + orderInfo.getJijian_code());
        }

        // The first-weight rate is the first-weight price divided by the first weight, for example
        // 12 yuan for 2 kg gives 6 per kg. The continued rate is shown exactly as stored.
        String priceDesc;
        if (SPStringUtils.isEmpty(orderInfo.getFirst_buy_weight_price())
                || SPStringUtils.isEmpty(orderInfo.getFirst_buy_weight())) {
            priceDesc = "首重0元/kg";
        } else {
            double first_buy_weight_price = Double.parseDouble(orderInfo.getFirst_buy_weight_price());
            double first_buy_weight = Double.parseDouble(orderInfo.getFirst_buy_weight());
            priceDesc = "首重" + DoubleUtil.div(first_buy_weight_price,first_buy_weight) + "元/kg";
        }

        if (SPStringUtils.isEmpty(orderInfo.getSecend_buy_weight_price())) {
            priceDesc += "，续重0元/kg";
        } else {
            priceDesc += "，续重" + orderInfo.getSecend_buy_weight_price() + "元/kg";
        }

        // Rate-based orders show the per-kg rates. Other orders show their stored price as an
        // approximate starting price, or an empty label if it has none.
        if (orderInfo.getBelong_id() == 0) {
            shipping_price_tv.setText("快递价格：" + priceDesc);
        } else {
            if (!TextUtils.isEmpty(orderInfo.getPrice())) {
                shipping_price_tv.setText("快递价格：约" + orderInfo.getPrice() + "元起");
            } else {
                shipping_price_tv.setText("快递价格：");
            }
        }

        if (isChangePrice) {
            lujia_price_tv.setVisibility(View.VISIBLE);
            lujia_price_tv.setText("录价信息："
                    + "录价重量"
                    + orderInfo.getWeight()
                    + "kg，录价金额"
                    + (SPStringUtils.isEmpty(orderInfo.getOrder_price()) ? "0" : orderInfo.getOrder_price())
                    + "元");
            title_tv.setText("改价");
        } else {
            lujia_price_tv.setVisibility(View.GONE);
            lujia_price_tv.setText("");
            title_tv.setText("录价");
        }

        //初始化加数据
        count_ed.setText(dealPrice(COUNT_CARRIAGE_EXPENSES));
        price_tv.setText(dealPrice(COUNT_SUM_EXPENSES));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reduce_weight_iv:
                if (SPStringUtils.isEditEmpty(weight_et)) {
                    return;
                }
                // Weight is parsed as a whole number here and in weightTextWatcher, while
                // importPrice and dealPrice parse it as a double.
                int reduce_weight = Integer.parseInt(weight_et.getText().toString());
                if (reduce_weight <= 1){ return; }
                weight_et.setText(""+(reduce_weight - 1));
                break;
            case R.id.add_weight_iv:
                if (SPStringUtils.isEditEmpty(weight_et)) {
                    weight_et.setText("1");
                    return;
                }
                int add_weight = Integer.parseInt(weight_et.getText().toString());
                if (add_weight >= 9999){ return; }
                weight_et.setText(""+(add_weight+1));
                break;
            case R.id.reduce_count_iv:
                if (SPStringUtils.isEditEmpty(count_ed)) {
                    return;
                }
                double reduce_Count = Double.parseDouble(count_ed.getText().toString());
                // Pressing minus does nothing once the freight is at or below minPrice, so the
                // rate-based minimum caps downward steps.
                if (reduce_Count <= minPrice) {
                    return;
                }
                count_ed.setText(""+DoubleUtil.sub(reduce_Count,1));
                break;
            case R.id.add_count_iv:
                if (SPStringUtils.isEditEmpty(count_ed)) {
                    // An empty freight field is seeded with minPrice rather than 1, which is 0
                    // unless dealPrice has computed a rate-based price.
                    count_ed.setText(""+minPrice);
                    return;
                }
                double add_count = Double.parseDouble(count_ed.getText().toString());
                if (add_count >= 99999){ return; }
                count_ed.setText(""+DoubleUtil.add(add_count,1));
                break;
            case R.id.ok_btn:
                importPrice();
                break;
            //声明价值
            case R.id.reduce_statement_price_iv:
                if (SPStringUtils.isEditEmpty(statement_price_ed)) {
                    return;
                }
                double reduce_Statement_price = Double.parseDouble(statement_price_ed.getText().toString());
                if (reduce_Statement_price <= 0) {
                    return;
                }
                statement_price_ed.setText(""+DoubleUtil.sub(reduce_Statement_price,1));
                break;
            case R.id.add_statement_price_iv:
                if (SPStringUtils.isEditEmpty(statement_price_ed)) {
                    // As with freight, an empty declared-value field is seeded with minPrice
                    // instead of being increased.
                    statement_price_ed.setText(""+minPrice);
                    return;
                }
                double add_statement_price = Double.parseDouble(statement_price_ed.getText().toString());
                if (add_statement_price >= 99999){ return; }
                statement_price_ed.setText(""+DoubleUtil.add(add_statement_price,1));
                break;
            //保险费用
            case R.id.reduce_sure_price_iv:
                if (SPStringUtils.isEditEmpty(sure_price_ed)) {
                    return;
                }
                double reduce_sure_price = Double.parseDouble(sure_price_ed.getText().toString());
                if (reduce_sure_price <= 0) {
                    return;
                }
                sure_price_ed.setText(""+DoubleUtil.sub(reduce_sure_price,1));
                break;
            case R.id.add_sure_price_iv:
                if (SPStringUtils.isEditEmpty(sure_price_ed)) {
                    sure_price_ed.setText(""+minPrice);
                    return;
                }
                double add_sure_price = Double.parseDouble(sure_price_ed.getText().toString());
                if (add_sure_price >= 99999){ return; }
                sure_price_ed.setText(""+DoubleUtil.add(add_sure_price,1));
                break;
        }
    }

    private TextWatcher weightTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // For a positive weight, the minus icon turns red only above 1. For rate-based orders,
            // freight is then recomputed into count_ed, whose watcher in turn refreshes the total.
            if (!SPStringUtils.isEditEmpty(weight_et)) {
                int weight = Integer.parseInt(weight_et.getText().toString());
                if (weight != 0 && weight >= 0) {
                    if (weight > 1) {
                        reduce_weight_iv.setImageResource(R.drawable.shipping_btn_reduce_red);
                    } else {
                        reduce_weight_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
                    }
                    //运费加数据
                    if (orderInfo.getBelong_id() == 0) {
                        count_ed.setText(dealPrice(COUNT_CARRIAGE_EXPENSES));
                    }
                } else {
                    showToast("重量不能小于 0");
                }
            } else {
                reduce_weight_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
                showToast("重量不能小于 0");
            }
        }
    };

    //运费加数据
    private TextWatcher countTextWatcher = new TextWatcher() {

        // Holds the field text from just before the edit, so an input above the cap can be rolled
        // back.
        String before = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!SPStringUtils.isEditEmpty(count_ed)) {
                if (!SPStringUtils.isEditEmpty(weight_et)) {
                    int weight = Integer.parseInt(weight_et.getText().toString());
                    if (weight != 0 && weight >= 0) {
                        double price = Double.parseDouble(count_ed.getText().toString());
                        // Calling setText(before) re-enters this watcher with the earlier value,
                        // which is within the cap, so the recursion ends there.
                        if (price > 99999) {
                            count_ed.setText(before);
                            return;
                        }
                        // The minus icon is red only while the freight is above minPrice, matching
                        // the floor used in onClick.
                        if (price > minPrice) {
                            reduce_count_iv.setImageResource(R.drawable.shipping_btn_reduce_red);
                        } else {
                            reduce_count_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
                        }
                        // The total is refreshed only when the weight is a positive whole number.
                        // Otherwise a toast is shown and price_tv keeps its previous value.
                        price_tv.setText(dealPrice(COUNT_SUM_EXPENSES));
                    } else {
                        showToast("重量不能小于 0");
                    }
                } else {
                    showToast("重量不能小于 0");
                }
            } else {
                reduce_count_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
            }
        }
    };

    //保险费用
    private TextWatcher sureTextWatcher = new TextWatcher() {

        // Same rollback snapshot as in countTextWatcher, for the insurance field.
        String before = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!SPStringUtils.isEditEmpty(sure_price_ed)) {
                double sure_price = Double.parseDouble(sure_price_ed.getText().toString());
                if (sure_price > 99999) {
                    sure_price_ed.setText(before);
                    return;
                }
                // The total is recomputed directly here for any non-negative insurance. At exactly
                // 0, the icon is first set red and then overridden to grey.
                if (sure_price >= 0) {
                    reduce_sure_price_iv.setImageResource(R.drawable.shipping_btn_reduce_red);
                    double carriage_price = SPStringUtils.isEditEmpty(count_ed) ? 0 : Double.parseDouble(count_ed.getText().toString());
                    // The total shown here is insurance plus the current freight (an empty one counts
                    // as 0). It matches what dealPrice(COUNT_SUM_EXPENSES) would return.
                    price_tv.setText(""+DoubleUtil.add(sure_price,carriage_price));
                    if (sure_price == 0) {
                        reduce_sure_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
                    }
                } else {
                    reduce_sure_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
                }
            } else {
                reduce_sure_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
            }
        }
    };

    //声明价值
    private TextWatcher statementTextWatcher = new TextWatcher() {

        // Rollback snapshot for the declared-value field. This watcher only toggles the minus icon
        // and never touches the total.
        String before = "";
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            before = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!SPStringUtils.isEditEmpty(statement_price_ed)) {
                double statement_price = Double.parseDouble(statement_price_ed.getText().toString());
                if (statement_price > 99999) {
                    statement_price_ed.setText(before);
                    return;
                }
                if (statement_price > 0) {
                    reduce_statement_price_iv.setImageResource(R.drawable.shipping_btn_reduce_red);
                } else {
                    reduce_statement_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
                }
            } else {
                reduce_statement_price_iv.setImageResource(R.drawable.shipping_btn_reduce_gray);
            }
        }
    };

    /**
     * 录价
     */
    private void importPrice() {
        // Weight must be present and positive. Freight only needs to be non-empty, so a freight of
        // 0 passes.
        if (SPStringUtils.isEditEmpty(weight_et) || Double.parseDouble(weight_et.getText().toString().trim()) <= 0) {
            showToast("重量不能小于0");
            return;
        }
        if (SPStringUtils.isEditEmpty(count_ed)) {
            showToast("价格不能为空");
            return;
        }

        // For editable orders, declared value and insurance must be filled as a pair. These two
        // checks reject the cases where exactly one of them is filled.
        if (orderInfo.getBelong_id() != 0
                && !SPStringUtils.isEditEmpty(statement_price_ed)
                && SPStringUtils.isEditEmpty(sure_price_ed)) {
            showToast("保险费用不能为空");
            return;
        }
        if (orderInfo.getBelong_id() != 0
                && SPStringUtils.isEditEmpty(statement_price_ed)
                && !SPStringUtils.isEditEmpty(sure_price_ed)) {
            showToast("物品声明价值不能为空");
            return;
        }


        RequestParams params = new RequestParams();
        params.put("orderNum",orderInfo.getOrderNum());
        params.put("weight",weight_et.getText().toString());
        params.put("order_price",count_ed.getText().toString());
        // Both optional prices are sent only together. For belong_id 0 orders they go out whenever
        // both locked fields came pre-filled from the order.
        if (!SPStringUtils.isEditEmpty(statement_price_ed)
                && !SPStringUtils.isEditEmpty(sure_price_ed)) {
            params.put("statement_price",statement_price_ed.getText().toString());
            params.put("order_sure_price",sure_price_ed.getText().toString());
        }
        showLoadingSmallToast();
        // On success the screen plays a sound, shows the server message and closes. On failure it
        // only reports the error and stays open, so the user can retry.
        OrderRequest.importPrice(params, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object successData) {
                soundUtil.playSound();
                hideLoadingSmallToast();
                showToast(successMsg);
                finish();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String error_msg, int error_type) {
                soundUtil.playErrorSound();
                hideLoadingSmallToast();
                showToast(error_msg);
            }
        });
    }

    /**
     * 计算运费，type 为 COUNT_SUM_EXPENSES 时返回运费与保险费用之和
     * @param type
     * @return 价格字符串
     */
    private String dealPrice(int type){
        // Starts from "0.0" and picks the freight source in this order: the order's rate table,
        // then its stored positive price. It returns either that freight or, in sum mode, the sum
        // of the current field values.
        String price = "0.0";
        double first_buy_weight;
        double first_buy_weight_price;
        double secend_buy_weight_price;

        double total_price;

        double weight;
        // The rate branch needs belong_id 0 and both first-weight values. A missing
        // continued-weight price counts as 0, and the weight is read from weight_et.
        if (orderInfo.getBelong_id() == 0
                && orderInfo != null
                && !SPStringUtils.isEmpty(orderInfo.getFirst_buy_weight())
                && !SPStringUtils.isEmpty(orderInfo.getFirst_buy_weight_price())) {
            first_buy_weight = Double.parseDouble(orderInfo.getFirst_buy_weight());
            first_buy_weight_price = Double.parseDouble(orderInfo.getFirst_buy_weight_price());
            secend_buy_weight_price = SPStringUtils.isEmpty(orderInfo.getSecend_buy_weight_price())
                    ? 0 : Double.parseDouble(orderInfo.getSecend_buy_weight_price());
            weight = Double.parseDouble(weight_et.getText().toString());
            // Example: first weight 1 kg at 10 and continued rate 5. A weight of 1 gives 10. A
            // weight of 3 takes the else branch, 10 + (3 − 1) × 5 = 20, and minPrice becomes 20.
            if (weight <= first_buy_weight) {
                total_price = first_buy_weight_price;
                price = total_price + "";
                minPrice = first_buy_weight_price;
            } else {
                //首重费用 + 超出首重的重量 * 续重单价
                total_price = DoubleUtil.add(first_buy_weight_price,
                        DoubleUtil.mul(DoubleUtil.sub(weight,first_buy_weight),secend_buy_weight_price));
                price = total_price + "";
                minPrice = total_price;
            }
        } else if (!TextUtils.isEmpty(orderInfo.getPrice())
                && Double.parseDouble(orderInfo.getPrice()) > 0) {
            price = String.valueOf(Double.parseDouble(orderInfo.getPrice()));
        }

        // Sum mode ignores the computed price and adds the two field values, counting an empty
        // field as 0. The rate branch above still runs first and can update minPrice as a side
        // effect.
        if (type == COUNT_SUM_EXPENSES) {
            //总价 = 运费 + 保险费用
            return DoubleUtil.add(SPStringUtils.isEditEmpty(count_ed) ? 0 : Double.parseDouble(count_ed.getText().toString().trim())
                    , SPStringUtils.isEditEmpty(sure_price_ed) ? 0 : Double.parseDouble(sure_price_ed.getText().toString().trim()))+"";
        } else {
            return price;
        }
    }
}
