/*
 * Form for creating a staff sub-account from a name, phone number and login password. Text
 * watchers on all three inputs keep the submit button enabled only while none is empty. onAdd
 * repeats those checks, adds a phone length check, then calls UserRequest.addChildAccount. Success
 * returns RESULT_OK to the caller and closes the screen; failure shows the returned message and
 * keeps the form open.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.utils.SPStringUtils;

public class AddStaffActivity extends BaseActivity {

    private EditText name_et, phone_et, password_et;
    private TextView name_tag_tv, phone_tag_tv, password_tag_tv;
    private Button next_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_staff);
        initView();
        initEvent();
    }

    private void initView() {
        name_et = (EditText) findViewById(R.id.name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
        password_et = (EditText) findViewById(R.id.password_et);
        name_tag_tv = (TextView) findViewById(R.id.name_tag_tv);
        phone_tag_tv = (TextView) findViewById(R.id.phone_tag_tv);
        password_tag_tv = (TextView) findViewById(R.id.password_tag_tv);

        next_btn = (Button) findViewById(R.id.next_btn);
    }

    private void initEvent() {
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
        password_et.addTextChangedListener(new TextWatcher() {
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
     * Recomputed after every edit to any of the three fields. A single empty field, for example a
     * cleared password, disables the button.
     */
    private void checkEmpty() {
        if (SPStringUtils.isEditEmpty(name_et) || SPStringUtils.isEditEmpty(phone_et) || SPStringUtils.isEditEmpty(password_et)) {
            next_btn.setEnabled(false);
        } else {
            next_btn.setEnabled(true);
        }
    }

    public void onDelete(View v) {

    }
    public void onAdd(View v) {
        // The empty-field checks run in field order, so only the first missing field is named in a
        // toast.
        if (SPStringUtils.isEditEmpty(name_et)) {
            showToast("请填写员工姓名");
            return;
        }

        if (SPStringUtils.isEditEmpty(phone_et)) {
            showToast("请填写员工手机号");
            return;
        }

        if (SPStringUtils.isEditEmpty(password_et)) {
            showToast("请填写员工登录密码");
            return;
        }
        // This check comes after the empty-field checks, so a blank phone gets the missing-field
        // message instead of this one. A 10-character number is rejected; 11 or more characters
        // pass.
        if (phone_et.getText().length()<11){
            showToast("请输入正确手机号");
            return;
        }

        showLoadingSmallToast();
        // The three values are sent exactly as typed, with no trimming.
        UserRequest.addChildAccount(name_et.getText().toString(), phone_et.getText().toString(), password_et.getText().toString(), new SPSuccessListener() {
            @Override
            public void onRespone(String responeString, Object o) {
                hideLoadingSmallToast();
                showToast(responeString);
                // RESULT_OK tells the caller a staff member was added, and then the screen closes.
                setResult(RESULT_OK);
                finish();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String responeString, int errorCode) {
                hideLoadingSmallToast();
                showToast(responeString);
            }
        });
    }

}
