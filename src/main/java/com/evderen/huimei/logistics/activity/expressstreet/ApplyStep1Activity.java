/*
 * First screen of an application flow: it collects an address, contact name and phone number, then
 * opens ApplyStep3Activity with them as intent extras. The next button is enabled only while all
 * three inputs hold text, and onNext checks them again in order, plus a phone length check. When
 * the opened screen reports RESULT_OK for request code 17, this screen finishes too, so a
 * completed flow does not return to this form.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;

public class ApplyStep1Activity extends BaseActivity {

    private EditText address_et,name_et,phone_et;
    private TextView address_tag_tv,name_tag_tv,phone_tag_tv;

    private Button next_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_step1);
        initView();
        initEvent();
    }

    private void initView() {
        address_et = (EditText) findViewById(R.id.address_et);
        name_et = (EditText) findViewById(R.id.name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        address_tag_tv = (TextView) findViewById(R.id.address_tag_tv);
        name_tag_tv = (TextView) findViewById(R.id.name_tag_tv);
        phone_tag_tv = (TextView) findViewById(R.id.phone_tag_tv);

        next_btn = (Button) findViewById(R.id.next_btn);
    }

    private void initEvent() {
        address_et.addTextChangedListener(new TextWatcher() {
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
    }

    private void checkEmpty() {
        if (SPStringUtils.isEditEmpty(address_et) || SPStringUtils.isEditEmpty(name_et) || SPStringUtils.isEditEmpty(phone_et)) {
            next_btn.setEnabled(false);
        } else {
            next_btn.setEnabled(true);
        }
    }

    public void onNext(View v) {
        // Returns early when SPUtils.isFastClick() is true, so a repeated tap it flags opens
        // nothing.
        if (SPUtils.isFastClick()) {
            return;
        }

        if (SPStringUtils.isEditEmpty(address_et)) {
            showToast("请填写快递网点地址");
            return;
        }

        if (SPStringUtils.isEditEmpty(name_et)) {
            showToast("请填写联系人名称");
            return;
        }

        if (SPStringUtils.isEditEmpty(phone_et)) {
            showToast("请填写联系电话");
            return;
        }

        // A phone shorter than 11 characters, e.g. 10 digits, is rejected here; 11 or more
        // characters pass.
        if (phone_et.getText().toString().length()<11){
            showToast("请填写正确的联系电话");
            return;
        }

        Intent intent = new Intent(this, ApplyStep3Activity.class);


        // The next screen must read these values under the keys "address", "name" and "phone".
        intent.putExtra("address", address_et.getText().toString());
        intent.putExtra("name", name_et.getText().toString());
        intent.putExtra("phone", phone_et.getText().toString());
        // onActivityResult below checks for this same request code.
        startActivityForResult(intent,17);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result must match. A cancelled or any other result leaves
        // this form open for edits.
        if (requestCode==17&&resultCode==RESULT_OK){
            finish();
        }
    }
}
