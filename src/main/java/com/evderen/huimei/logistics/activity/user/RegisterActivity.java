/*
 * Registration screen: the user enters a phone number and a password, ticks protocol_cb and
 * submits. On success the returned user becomes the app's logged-in user and MainActivity opens.
 * onCreate finds the views and wires the submit click and the policy link. It then builds an SMS
 * countdown from the server's timeout. onClick checks the phone number before any button action,
 * and register() adds the checkbox and password checks before calling UserRequest.register.
 * sendCode and CheckCodeCountTimer keep getcode_tv disabled until the countdown ends, and
 * onDestroy cancels that countdown.
 */
package com.evderen.huimei.logistics.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.activity.base.SPCommonWebActivity;
import com.evderen.huimei.logistics.common.SPMobileConstants;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.utils.SPSaveData;
import com.evderen.huimei.logistics.utils.SPServerUtils;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;

public class RegisterActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout password_rl, reg_password_rl;
    private EditText phone_edtv;
    private EditText checkcode_edtv;
    private Button ok_btn;
    private EditText psw_edtx;
    private EditText res_psw_edtx;
    private ImageView show_pwd_iv;
    private ImageView res_show_pwd_iv;
    private TextView getcode_tv;
    private TextView change_tv;
    private TextView forget_pwd_tv;
    private TextView new_pwd_tv;
    private CheckCodeCountTimer mCountDownTimer;
    private String mPhoneNumber;
    /**
     * Starts as "1"; sendCode recomputes it from viewType before every send, so this initial value
     * is never what gets sent on its own.
     */
    private String scene = "1";
    private boolean mPwdOpen = false;
    private RelativeLayout checkcode_rl;
    private String strRandomCode = "";
    private boolean mRePwdOpen = false;
    private String fromActivity = "";
    private LinearLayout protocol_ll;
    private CheckBox protocol_cb;
    private RelativeLayout share_code_rl;
    private EditText share_code_edtx;
    public static String KEY_FROM = "from";
    /**
     * Never reassigned in this class, so it stays 3: ok_btn always reaches register(), and
     * sendCode always picks scene "1".
     */
    private int viewType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set; calling this after
        // setContentView throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huipin_login_register);
        // Order matters: views must be found before initEvent attaches listeners, and before the
        // countdown built in initData can write to getcode_tv.
        initView();
        initEvent();
        initData();
        changeView();
    }

    private void initView() {

        phone_edtv = (EditText) findViewById(R.id.phone_edtv);
        checkcode_edtv = (EditText) findViewById(R.id.checkcode_edtv);
        getcode_tv = (TextView) findViewById(R.id.getcode_tv);
        checkcode_rl = (RelativeLayout) findViewById(R.id.checkcode_rl);
        password_rl = (RelativeLayout) findViewById(R.id.password_rl);
        reg_password_rl = (RelativeLayout) findViewById(R.id.reg_password_rl);
        psw_edtx = (EditText) findViewById(R.id.psw_edtx);
        res_psw_edtx = (EditText) findViewById(R.id.res_psw_edtx);
        show_pwd_iv = (ImageView) findViewById(R.id.show_pwd_iv);
        res_show_pwd_iv = (ImageView) findViewById(R.id.res_show_pwd_iv);
        change_tv = (TextView) findViewById(R.id.change_tv);
        forget_pwd_tv = (TextView) findViewById(R.id.forget_pwd_tv);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        new_pwd_tv = (TextView) findViewById(R.id.new_pwd_tv);
        protocol_ll = (LinearLayout) findViewById(R.id.protocol_ll);
        share_code_rl = (RelativeLayout) findViewById(R.id.share_code_rl);
        share_code_edtx = (EditText) findViewById(R.id.share_code_edtx);
        protocol_cb = (CheckBox) findViewById(R.id.protocol_cb);
    }

    private void initEvent() {
        ok_btn.setOnClickListener(this);
        // The protocol row has its own listener, so tapping it skips the phone validation in
        // onClick and opens the policy page in SPCommonWebActivity.
        protocol_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, SPCommonWebActivity.class);
                intent.putExtra(SPMobileConstants.KEY_WEB_TITLE, "隐私政策");
                intent.putExtra(SPMobileConstants.KEY_WEB_URL, "https://admin.company.example/index.php/Home/Article/detail/article_id/35");
                startActivity(intent);

            }
        });
    }

    private void initData() {
        // Null when the starting Intent carries no KEY_FROM extra.
        fromActivity = getIntent().getStringExtra(KEY_FROM);
        scene = "1";

        // The timeout is converted from seconds to milliseconds, with one tick per second; for
        // example, 60 gives a 60000 ms countdown of about 60 ticks.
        int timeout = SPServerUtils.getSmsTimeOut();
        mCountDownTimer = new CheckCodeCountTimer(timeout * 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        // Runs for every view routed to this listener, so the phone number is checked and cached
        // in mPhoneNumber before the switch. sendCode reads this cached value rather than the
        // field.
        mPhoneNumber = phone_edtv.getText().toString();
        if (SPStringUtils.isEmpty(mPhoneNumber)) {
            phone_edtv.setError(Html.fromHtml("<font color='red'>"
                    + getString(R.string.register_phone_number_null) + "</font>"));
            return;
        } else if (!SPUtils.isPhoneLegal(mPhoneNumber)) {
            phone_edtv.setError(Html.fromHtml("<font color='red'>"
                    + getString(R.string.register_error_phone_format_error) + "</font>"));
            return;
        }
        switch (view.getId()) {
            case R.id.ok_btn:
                if (viewType == 3) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    private void changeView() {
    }

    private void register() {
        // Checks run in order, checkbox first and then password. Only the first failure is shown,
        // and no request is sent.
        if (!protocol_cb.isChecked()) {
            showToast(getString(R.string.register_protocol));
            return;
        }
        if (SPStringUtils.isEditEmpty(psw_edtx)) {
            showToast(getString(R.string.login_password_null));
            return;
        }
        // Both the success and the failure callback hide this loading toast.
        showLoadingSmallToast();

        UserRequest.register(phone_edtv.getText().toString(),
                psw_edtx.getText().toString(),
                new SPSuccessListener() {

                    @Override
                    public void onRespone(String msg, Object obj) {
                        hideLoadingSmallToast();
                        // A null payload hides the loading toast but shows no message, so the user
                        // stays on this screen.
                        if (obj == null) {
                            return;
                        }
                        showToast(msg);
                        // The name and password are read from the fields again at callback time,
                        // so any edits made while the request was in flight are what get saved.
                        SPSaveData.setLoginName(RegisterActivity.this, phone_edtv.getText()
                                .toString(), psw_edtx.getText().toString());
                        // The payload must be an SPUser; any other type throws ClassCastException
                        // here, after the credentials were already saved.
                        SPUser user = (SPUser) obj;
                        MyApplication.getInstance().setLoginUser(user);
                        loginSuccess();
                    }
                }, new SPFailuredListener() {

                    @Override
                    public void onRespone(String msg, int errorCode) {
                        hideLoadingSmallToast();
                        showToast(msg);
                    }
                });
    }

    private void loginSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isFromRegister", true);
        startActivity(intent);
        // setResult is called before finish so that an activity that started this one for a result
        // receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Maps viewType to a scene: 2 gives "6", 3 gives "1", and any other value gives "2".
     */
    private void sendCode() {
        if (viewType == 2) {
            scene = "6";
        } else if (viewType == 3) {
            scene = "1";
        } else {
            scene = "2";
        }

        UserRequest.sendSmsValidateCode(mPhoneNumber, scene, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object obj) {
                showToast(msg);
                // The countdown starts only after the server accepts the request, and onFinish
                // re-enables the button. On failure the button is re-enabled at once so the user
                // can retry.
                mCountDownTimer.start();
                setSendSmsButtonStatus(false);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int errorCode) {
                showToast(msg);
                setSendSmsButtonStatus(true);
            }
        });
    }

    private class CheckCodeCountTimer extends CountDownTimer {

        public CheckCodeCountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the seconds shown: 59500 ms remaining is displayed as 59.
            getcode_tv.setText(getString(R.string.register_btn_re_code, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            getcode_tv.setText(getString(R.string.register_btn_re_code_done));
            setSendSmsButtonStatus(true);
        }
    }

    /**
     * 设置发送短信后的按钮状态
     */
    public void setSendSmsButtonStatus(boolean enable) {
        if (enable) {
            getcode_tv.setEnabled(true);
        } else {
            getcode_tv.setEnabled(false);
        }
    }

    private TextWatcher textWatcherCode = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private TextWatcher textWatcherRegister = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing to getcode_tv after the activity is
        // destroyed.
        if (mCountDownTimer != null) {// 销毁定时器
            mCountDownTimer.cancel();
        }
    }

    public void onRandomCodeClick(View v) {
    }

    public void onPasswordVisiableClick(View v) {
        // mPwdOpen must mirror what the field currently shows. Each tap flips the input type
        // between a masked and a visible password, swaps the icon to match, and then flips the
        // flag.
        if (mPwdOpen) {
            show_pwd_iv.setImageResource(R.drawable.icon_secrecy_pwd);
            psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdOpen = false;
        } else {
            show_pwd_iv.setImageResource(R.drawable.icon_open_pwd);
            psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPwdOpen = true;
        }
    }

    public void onPasswordReVisiableClick(View v) {
        // Same toggle for the confirm-password field. It uses its own flag, mRePwdOpen, so the two
        // fields switch independently.
        if (mRePwdOpen) {
            res_show_pwd_iv.setImageResource(R.drawable.icon_secrecy_pwd);
            res_psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mRePwdOpen = false;
        } else {
            res_show_pwd_iv.setImageResource(R.drawable.icon_open_pwd);
            res_psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mRePwdOpen = true;
        }
    }

}
