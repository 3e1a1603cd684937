/*
 * Offers a choice between login and registration: both buttons start their screen with request
 * code 16, and when either returns RESULT_OK this screen finishes and drops out of the back stack.
 */
package com.evderen.huimei.logistics.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.utils.SPUtils;

public class LoginRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
    }

    public void goLogin(View view){
        // Returns early when SPUtils.isFastClick reports true, so a second tap in quick succession
        // opens nothing.
        if (SPUtils.isFastClick()) {
            return;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 16);
    }

    public void goApply(View view){
        if (SPUtils.isFastClick()) {
            return;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both buttons use 16, so a successful result from either screen closes this one;
        // LoginActivity sets RESULT_OK in loginSuccess.
        if(requestCode == 16){
            if(resultCode == RESULT_OK){
                finish();
            }
        }
    }
}
