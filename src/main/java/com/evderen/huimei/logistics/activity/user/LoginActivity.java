/*
 * Runs the login screen. onCreate inflates a portrait layout, then initSubViews binds the widgets
 * and fills in the saved login name and password, initEvent attaches the click handlers, and
 * initData reads the caller's extra. The ok and get-code clicks both go through onViewClick, which
 * rejects an empty phone field and then dispatches on viewType, the shared mode flag. change_tv
 * flips viewType between 1 and 2, and forget_pwd_tv sets it to 4. A successful login saves the
 * credentials, stores the user on MyApplication, opens MainActivity and finishes with RESULT_OK.
 */
package com.evderen.huimei.logistics.activity.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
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
import com.loopj.android.http.RequestParams;

/**
 * 登陆激活<br/>
 *
 */
public class LoginActivity extends BaseActivity {

    /**
     * Intent extra key; initData copies the string stored under it into fromActivity.
     */
    public static String KEY_FROM = "from";

    /**
     * Reloaded from the phone field at the start of every onViewClick, before any check runs.
     */
    private String mPhoneNumber;

    EditText phone_edtv;
    EditText checkcode_edtv;
    TextView getcode_tv;
    RelativeLayout checkcode_rl;
    RelativeLayout password_rl;
    RelativeLayout reg_password_rl;
    EditText psw_edtx;
    EditText res_psw_edtx;
    ImageView show_pwd_iv;
    ImageView res_show_pwd_iv;
    Button ok_btn;
    TextView change_tv;
    TextView forget_pwd_tv;
    TextView new_pwd_tv;
    TextView  protocol_tv;

    /**
     * Starts as "1" and is reset to "1" in initData; sendCode overwrites it with "6", "1" or "2"
     * depending on viewType.
     */
    private String scene = "1";
    /**
     * True while psw_edtx shows plain text; it starts false to match the masked input type.
     */
    private boolean mPwdOpen = false;
    private String strRandomCode = "";

    private boolean mRePwdOpen = false;//重复密码

    private String fromActivity = "";

    private int viewType = 1;//1、2登陆，3注册，其他设置新密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       // requestWindowFeature has to run before any content is set, so it comes before
       // setContentView; once content exists Android throws.
       requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
                //设置页面竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_huipin_login);

        // Every creation starts in mode 1, whatever the previous instance used.
        viewType = 1;

        // initSubViews must run first, because initEvent attaches listeners to the views it binds
        // and would hit null references otherwise.
        initSubViews();
        initEvent();
        initData();
    }

    public void initSubViews() {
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
        forget_pwd_tv=(TextView)findViewById(R.id.forget_pwd_tv);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        new_pwd_tv = (TextView) findViewById(R.id.new_pwd_tv);
        protocol_tv= (TextView)findViewById(R.id.protocol_tv);

        // These are the values SPSaveData.setLoginName writes after a successful login, so a
        // returning user sees them prefilled.
        phone_edtv.setText(SPSaveData.loadLoginName(LoginActivity.this));
        psw_edtx.setText(SPSaveData.loadLoginPsw(LoginActivity.this));
    }

    public void initEvent() {
        // ok_btn and getcode_tv share onViewClick, which tells them apart by view id.
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
        getcode_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClick(v);
            }
        });
        change_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only toggles between the two login modes; from 3 or 4 a tap leaves viewType
                // unchanged.
                if(viewType==1){
                    viewType=2;
                }else if(viewType==2){
                    viewType=1;
                }
            }
        });
        forget_pwd_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 4 makes the next ok press fall into the else branch of onViewClick and call
                // setNewPwd.
                viewType=4;
            }
        });
        protocol_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, SPCommonWebActivity.class);
                intent.putExtra(SPMobileConstants.KEY_WEB_TITLE, "法律声明及隐私权政策");
                intent.putExtra(SPMobileConstants.KEY_WEB_URL, "https://mobile.company.example/index.php?s=/Mobile/Article/detail/article_id/20/del_title/1");
                startActivity(intent);
            }
        });
    }

    public void initData() {
        fromActivity = getIntent().getStringExtra(KEY_FROM);
        scene = "1";

        SPServerUtils.getSmsTimeOut();
    }

    public void onViewClick(View view) {
        // Captured before the empty check, so a rejected click still updates mPhoneNumber.
        this.mPhoneNumber = this.phone_edtv.getText().toString();

        if(SPStringUtils.isEmpty(mPhoneNumber)){
            showToast("请输入账号");
            return;
        }

        switch (view.getId()) {
            case R.id.getcode_tv:
                this.sendCode();
                break;
            case R.id.ok_btn:
                // For example, after forget_pwd_tv sets viewType to 4, neither 1, 2 nor 3 matches,
                // so setNewPwd runs.
                if(viewType == 1 || viewType == 2) {
                    this.onLoginClick();
                }else if(viewType == 3){
                    this.register();
                }else{
                    this.setNewPwd();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 
     *  登录点击方法<br/>
     */
    public void onLoginClick() {
        // Checks the phone again because this public method can also be called without going
        // through onViewClick.
        if (SPStringUtils.isEditEmpty(phone_edtv)) {
            showToast("请输入账号");
            return;
        }
        String phone = phone_edtv.getText().toString();
        // The password is required only in mode 1; in mode 2 an empty field passes and an empty
        // string is sent.
        if (SPStringUtils.isEditEmpty(psw_edtx) && viewType == 1) {
            showToast(getString(R.string.login_password_null));
            return;
        }
        String password = psw_edtx.getText().toString();

        showLoadingSmallToast();

        // The device id comes from the cloud push service and is sent together with the
        // credentials.
        UserRequest.doLogin(phone, password, PushServiceFactory.getCloudPushService().getDeviceId(),new SPSuccessListener() {
            @Override
            public void onRespone(String result, Object data) {
                // The spinner is hidden first in both callbacks, so it also clears when data is
                // null.
                hideLoadingSmallToast();
                // With null data the method returns without a toast, without saving anything and
                // without navigating.
                if(data == null){
                    return;
                }
                showToast(result);

                //记录账号和密码
                SPSaveData.setLoginName(LoginActivity.this, phone_edtv.getText().toString(), psw_edtx.getText().toString());

                // The cast assumes doLogin delivers an SPUser on success.
                SPUser model = (SPUser)data;
                MyApplication.getInstance().setLoginUser(model);
                loginSuccess();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String result, int errorNo) {
                hideLoadingSmallToast();
                showToast(result);
            }
        });
    }

    /**
     * RESULT_OK lets LoginRegisterActivity, which started this screen with request code 16, finish
     * itself. MainActivity is started before finish so there is always a screen to return to.
     */
    private void loginSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Validates phone, the res_psw_edtx password field and the code in that order, stopping at the
     * first empty one with a toast. The viewType == 3 conditions always hold when onViewClick is
     * the caller.
     */
    private void register() {
        if (SPStringUtils.isEditEmpty(phone_edtv)) {
            showToast(getString(R.string.login_phone_number_null));
            return;
        }
        String phone = phone_edtv.getText().toString();
        if (SPStringUtils.isEditEmpty(res_psw_edtx) && viewType == 3) {
            showToast(getString(R.string.login_password_null));
            return;
        }
        String password = res_psw_edtx.getText().toString();

        if (SPStringUtils.isEditEmpty(checkcode_edtv) && viewType == 3) {
            showToast(getString(R.string.edit_code_null));
            return;
        }
        String code = checkcode_edtv.getText().toString();

        showLoadingSmallToast();
    }

    /**
     * 设置新密码
     */
    public void setNewPwd() {
        // Uses res_psw_edtx, not psw_edtx, as the new password; each empty field stops with its
        // own toast.
        if (SPStringUtils.isEditEmpty(phone_edtv)) {
            showToast(getString(R.string.login_phone_number_null));
            return;
        }
        String phone = phone_edtv.getText().toString();
        if (SPStringUtils.isEditEmpty(res_psw_edtx)) {
            showToast(getString(R.string.login_password_null));
            return;
        }
        String password = res_psw_edtx.getText().toString();

        if (SPStringUtils.isEditEmpty(checkcode_edtv)) {
            showToast(getString(R.string.edit_code_null));
            return;
        }
        String code = checkcode_edtv.getText().toString();

        // The password is put through SPUtils.md5WithAuthCode while mobile and code go in as
        // typed; any exception from these puts is printed and swallowed.
        RequestParams params = new RequestParams();
        try {
            params.put("password", SPUtils.md5WithAuthCode(password));
            params.put("mobile", phone);
            params.put("code", code);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     *  发送验证码<br/>
     *
     */
    private void sendCode() {
        // Maps the mode to a scene value: 2 gives "6", 3 gives "1", and 1 or 4 give "2".
        if (viewType == 2) {
            scene = "6";
        } else if(viewType == 3) {
            scene = "1";
        }else{
            scene = "2";
        }
    }

    /** 設置发送短信按钮状态 */
    public void setSendSmsButtonStatus(boolean enable) {
        // Only getcode_tv's enabled state changes; its text and appearance are left alone.
        if (enable) {
            getcode_tv.setEnabled(true);
        } else {
            getcode_tv.setEnabled(false);
        }
    }

    /**
     *
     *  可视密码切换<br/>
     *
     */
    public void onPasswordVisiableClick(View view) {
        // Switches the input type between masked and visible-password text and swaps the icon to
        // match; mPwdOpen records which state is showing so the next call reverses it.
        if (mPwdOpen) {
            show_pwd_iv.setImageResource(R.drawable.icon_secrecy_pwd);
            psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mPwdOpen = false;
        } else {
            show_pwd_iv.setImageResource(R.drawable.icon_open_pwd);
            psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPwdOpen = true;
        }
    }

    /**
     *
     * 重复密码切换<br/>
     *
     */
    public void onPasswordReVisiableClick(View view) {
        // Same toggle as onPasswordVisiableClick, for res_psw_edtx, tracked by mRePwdOpen.
        if (mRePwdOpen) {
            res_show_pwd_iv.setImageResource(R.drawable.icon_secrecy_pwd);
            res_psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mRePwdOpen = false;
        } else {
            res_show_pwd_iv.setImageResource(R.drawable.icon_open_pwd);
            res_psw_edtx.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mRePwdOpen = true;
        }
    }
}
