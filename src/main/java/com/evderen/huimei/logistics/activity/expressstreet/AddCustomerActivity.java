/*
 * Form for adding a customer, or for editing one when the caller passes that customer as JSON in
 * the "Customer" extra. onCreate parses the extra before initView, so the fields can be prefilled
 * from it. initEvent then adds focus styling to all five inputs and watches name, phone and level,
 * enabling the submit button only when all three hold text. onAdd checks the phone length and
 * builds request parameters, adding the customer's id when editing. It sends them through
 * UserRequest.customerEdit and, on success, returns RESULT_OK to the caller and closes.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.Customer;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.loopj.android.http.RequestParams;

public class AddCustomerActivity extends BaseActivity {

    private EditText name_et, phone_et, level_et,num_et,address_et;
    private TextView name_tag_tv, phone_tag_tv, level_tag_tv,num_tag_tv,address_tag_tv;
    private Button next_btn;
    /**
     * Null when adding a new customer and set only from a non-empty "Customer" extra. Whether it
     * is set decides if the form is prefilled and if an id is sent.
     */
    private Customer customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        String customerStr = getIntent().getStringExtra("Customer");
        // An empty or absent extra leaves customer null, which is the add case.
        if (!SPStringUtils.isEmpty(customerStr)) {
            customer = new Gson().fromJson(customerStr, Customer.class);
        }
        initView();
        initEvent();
    }

    private void initView() {
        name_et = (EditText) findViewById(R.id.name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        level_et = (EditText) findViewById(R.id.level_et);
        num_et = (EditText) findViewById(R.id.num_et);
        address_et = (EditText) findViewById(R.id.address_et);
        name_tag_tv = (TextView) findViewById(R.id.name_tag_tv);
        phone_tag_tv = (TextView) findViewById(R.id.phone_tag_tv);
        level_tag_tv = (TextView) findViewById(R.id.level_tag_tv);
        num_tag_tv = (TextView) findViewById(R.id.num_tag_tv);
        address_tag_tv = (TextView) findViewById(R.id.address_tag_tv);

        next_btn = (Button) findViewById(R.id.next_btn);

        // Each text field falls back to a blank input when SPStringUtils.isEmpty reports the
        // stored value as empty.
        if (customer != null) {
            name_et.setText(SPStringUtils.isEmpty(customer.getNickname()) ? "" : customer.getNickname());
            phone_et.setText(SPStringUtils.isEmpty(customer.getMobile()) ? "" : customer.getMobile());
            // A level of 0 counts as unset and shows blank; any other level, e.g. 3, becomes the
            // text "3".
            level_et.setText(customer.getLevel() == 0 ? "" : customer.getLevel() + "");
            num_et.setText(SPStringUtils.isEmpty(customer.getStore_number()) ? "" : customer.getStore_number());
            address_et.setText(SPStringUtils.isEmpty(customer.getAddress()) ? "" : customer.getAddress());
        }
    }

    private void initEvent() {
        // The five focus listeners below share one pattern. A focused input gets the
        // apply_bg_edit_red background and its tag label the first colour. Losing focus restores
        // apply_bg_edit_gray and the second colour.
        name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    name_et.setBackgroundResource(R.drawable.apply_bg_edit_red);
                    name_tag_tv.setTextColor(Color.parseColor("#F55936"));
                } else {
                    name_et.setBackgroundResource(R.drawable.apply_bg_edit_gray);
                    name_tag_tv.setTextColor(Color.parseColor("#ACA9A7"));
                }
            }
        });
        phone_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    phone_et.setBackgroundResource(R.drawable.apply_bg_edit_red);
                    phone_tag_tv.setTextColor(Color.parseColor("#F55936"));
                } else {
                    phone_et.setBackgroundResource(R.drawable.apply_bg_edit_gray);
                    phone_tag_tv.setTextColor(Color.parseColor("#ACA9A7"));
                }
            }
        });
        level_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    level_et.setBackgroundResource(R.drawable.apply_bg_edit_red);
                    level_tag_tv.setTextColor(Color.parseColor("#F55936"));
                } else {
                    level_et.setBackgroundResource(R.drawable.apply_bg_edit_gray);
                    level_tag_tv.setTextColor(Color.parseColor("#ACA9A7"));
                }
            }
        });
        num_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    num_et.setBackgroundResource(R.drawable.apply_bg_edit_red);
                    num_tag_tv.setTextColor(Color.parseColor("#F55936"));
                } else {
                    num_et.setBackgroundResource(R.drawable.apply_bg_edit_gray);
                    num_tag_tv.setTextColor(Color.parseColor("#ACA9A7"));
                }
            }
        });

        address_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    address_et.setBackgroundResource(R.drawable.apply_bg_edit_red);
                    address_tag_tv.setTextColor(Color.parseColor("#F55936"));
                } else {
                    address_et.setBackgroundResource(R.drawable.apply_bg_edit_gray);
                    address_tag_tv.setTextColor(Color.parseColor("#ACA9A7"));
                }
            }
        });
        // Only name, phone and level are watched, so store number and address stay optional and
        // never affect the button.
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEmpty();
            }
        });
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEmpty();
            }
        });
        level_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkEmpty();
            }
        });

    }

    /**
     * Enables the submit button only when name, phone and level all contain text. For example,
     * clearing the level field disables it again, whatever the other two hold.
     */
    private void checkEmpty() {
        if (SPStringUtils.isEditEmpty(name_et) || SPStringUtils.isEditEmpty(phone_et) || SPStringUtils.isEditEmpty(level_et)) {
            next_btn.setEnabled(false);
        } else {
            next_btn.setEnabled(true);
        }
    }


    public void onAdd(View v) {
        // Only a minimum length is enforced. A 10-character number is rejected with a toast and
        // nothing is sent, while 11 or more characters pass.
        if (phone_et.getText().length()<11){
            showToast("请输入正确手机号");
            return;
        }
        RequestParams requestParams = new RequestParams();
        // The id is sent only when editing an existing customer; in the add case the request
        // carries no id.
        if (customer!=null){
            requestParams.put("id",customer.getId());
        }
        requestParams.put("level", level_et.getText().toString());
        requestParams.put("nickname", name_et.getText().toString());
        requestParams.put("mobile", phone_et.getText().toString());
        // Optional fields are added only when non-empty, so a blank store number or address is
        // left out of the request rather than sent as an empty value.
        if (!SPStringUtils.isEditEmpty(num_et)){
            requestParams.put("store_number",num_et.getText().toString());
        }
        if (!SPStringUtils.isEditEmpty(address_et)){
            requestParams.put("address",address_et.getText().toString());
        }
        // Both callbacks below hide this loading indicator, so each outcome must keep its
        // hideLoadingSmallToast call.
        showLoadingSmallToast();
        UserRequest.customerEdit(requestParams, new SPSuccessListener() {
            @Override
            public void onRespone(String responeString, Object o) {
                hideLoadingSmallToast();
                showToast(responeString);
                // RESULT_OK tells the caller the customer was saved, and finishing closes the
                // form.
                setResult(RESULT_OK);
                finish();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String responeString, int errorCode) {
                hideLoadingSmallToast();
                // On failure the form stays open with the entered values, so the user can change
                // them and submit again.
                showToast(responeString);
            }
        });
    }

}
