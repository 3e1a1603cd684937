/*
 * Screen for changing the logged-in user's password or, for some users, a price value, sent
 * through a single UserRequest.changeInfo call. onCreate reads the logged-in user from
 * MyApplication to decide whether the price row is shown, then routes the submit button to
 * onViewClick. onViewClick fills RequestParams from either the price field or the password fields,
 * never both. It closes the screen only when the server reports success.
 */
package com.evderen.huimei.logistics.activity.user;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.loopj.android.http.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SPModifyPasswordActivity extends BaseActivity {

    EditText                        oldPwdEdtv;
    EditText                        newPwdEdtv;
    EditText                        rePwdEdtv;

    RelativeLayout price_rl;
    EditText price_edtv;

    Button                          submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_password);
        oldPwdEdtv = (EditText) findViewById(R.id.old_password_edtv);
        newPwdEdtv = (EditText) findViewById(R.id.password_edtv);
        rePwdEdtv = (EditText) findViewById(R.id.repassword_edtv);
        price_edtv = (EditText) findViewById(R.id.price_edtv);
        price_rl = (RelativeLayout) findViewById(R.id.price_rl);
        // Requires a logged-in user; the result is used without a null check.
        SPUser userEntity = MyApplication.getInstance().getLoginUser();
        // The price row ends up visible only if all four hold: belong_id is above 0, logistics_id
        // is neither "1" nor "7" (ignoring case), role_id is 8, and belong_id equals admin_id. For
        // example, role 8, belong 5, admin 5 and logistics "3" show it, while logistics "7" hides
        // it.
        if( userEntity.getBelong_id() > 0 ){
            if (userEntity.getLogistics_id().equalsIgnoreCase("1") || userEntity.getLogistics_id().equalsIgnoreCase("7")) {
                price_rl.setVisibility(View.GONE);
            } else {
                price_rl.setVisibility(View.VISIBLE);
            }
        }else{
            price_rl.setVisibility(View.GONE);
        }
        // Runs last and can only hide the row, overriding a VISIBLE set by the branch above.
        if( userEntity.getRole_id() != 8 || userEntity.getBelong_id() != userEntity.getAdmin_id() ){
            price_rl.setVisibility(View.GONE);
        }
        submitBtn = (Button) findViewById(R.id.ok_btn);
        submitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
    }

    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ok_btn:

                String oldPassword = oldPwdEdtv.getText().toString();
                String password = newPwdEdtv.getText().toString();
                String repassword = rePwdEdtv.getText().toString();
                // Only the price is trimmed; the passwords are sent exactly as typed.
                String price  = price_edtv.getText().toString().trim();

                RequestParams requestParams = new RequestParams();
                // A non-empty price takes precedence: only "price" is sent, and the password
                // fields are ignored even if they are filled in.
                if (!TextUtils.isEmpty(price)) {
                    if (!isNumber(price)) {
                        price_edtv.setError(Html.fromHtml("<font color='red'>"
                                + getString(R.string.modify_start_price_error) + "</font>"));
                        return;
                    }
                    requestParams.put("price", price);
                } else {
                    // Password checks run in order: new password, confirmation, then whether the
                    // two match. The first failure marks its field with an error and returns
                    // before any request is sent.
                    if (TextUtils.isEmpty(password)) {
                        newPwdEdtv.setError(Html.fromHtml("<font color='red'>"
                                + getString(R.string.modify_pwd_new_pwd_null) + "</font>"));
                        return;
                    }

                    if (TextUtils.isEmpty(repassword)) {
                        rePwdEdtv.setError(Html.fromHtml("<font color='red'>"
                                + getString(R.string.modify_pwd_confirm_pwd_null) + "</font>"));

                        return;
                    }

                    if (!password.equals(repassword)) {
                        rePwdEdtv.setError(Html
                                .fromHtml("<font color='red'>"
                                        + getString(R.string.modify_pwd_new_confirm_pwd_not_equal)
                                        + "</font>"));
                        return;
                    }

                    requestParams.put("old_pwd", oldPassword);
                    requestParams.put("new_pwd", password);
                }

                showLoadingSmallToast();
                UserRequest.changeInfo(requestParams, new SPSuccessListener() {
                    @Override
                    public void onRespone(String msg, Object obj) {
                        hideLoadingSmallToast();
                        showToast(msg);
                        // The screen closes only on success; on failure the entered values stay in
                        // place for a retry.
                        finish();
                    }
                }, new SPFailuredListener() {
                    @Override
                    public void onRespone(String msg, int errorCode) {
                        hideLoadingSmallToast();
                        showToast(msg);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Accepts an optional leading minus, then digits, then an optional fraction with at least one
     * digit. So "-3.5" and "10" pass, while "3.", ".5" and "+3" fail. The pattern is compiled
     * again on every call.
     */
    public static boolean isNumber(String value) {
        if (value == null) {
            return false;
        }
        String pattern = "^-?\\d+(\\.\\d+)?$";
        return Pattern.compile(pattern).matcher(value).matches();
    }


    /**
     * Requires 6 to 16 ASCII letters or digits. The anchors make find() match the whole string, so
     * "abc12" (5 characters) and "abc_123" both fail.
     */
    public boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }

        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,16}$");

        Matcher m = p.matcher(password);
        return m.find();
    }
}
