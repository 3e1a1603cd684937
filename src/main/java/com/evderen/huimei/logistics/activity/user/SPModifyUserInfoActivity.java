/*
 * Shows the logged-in account's carrier credentials and contact details, lets permitted users edit
 * them and sends them back to the server. onCreate reads the login user, parses its logistics_id
 * and, when present, its JSON account_config into config, then builds the views and locks the
 * inputs. Each spinner selection maps its position to a carrier id, shows that carrier's panel and
 * refills the fields from config and the user. onSubmit validates the fields for the current
 * carrier, packs that carrier's fields into a JSON map and, on success, logs out and opens the
 * login screen.
 */
package com.evderen.huimei.logistics.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.model.SPUserConfig;
import com.evderen.huimei.logistics.utils.SPStringUtils;

import java.util.HashMap;
import java.util.Map;

public class SPModifyUserInfoActivity extends BaseActivity {

    private RelativeLayout base_info_rl;
    private LinearLayout baishi_ll;
    private LinearLayout zhongtong_ll;
    private LinearLayout shunfeng_ll;
    private LinearLayout debang_ll;
    private LinearLayout yuantong_ll;
    private RelativeLayout next_btn_rl;
    private RelativeLayout account_info_rl;
    /**
     * Tracks whether the inputs are unlocked; it starts false and is flipped together with
     * setEnabled and the submit button in the edit link's handler.
     */
    private boolean enable;
    private Button submit;
    private TextView edit_info_tv;
    private RelativeLayout next_rl;
    private EditText name_et;
    private EditText phone_et;
    private EditText address_et;
    private Spinner spinner;
    private SPUser user;

    /**
     * Carrier id that decides which fields are checked and sent; it starts from the login user and
     * is overwritten by dealSpinner on every selection.
     */
    private int logistics_id;
    private EditText client_et;
    private EditText partern_et;
    private EditText checkword_et;
    private EditText custid_et;
    private EditText customer_et;
    private EditText verify__zhongtong_et;
    private EditText partner__zhongtong_et;
    private EditText authUserName_baishi_et;
    private EditText authPass_baishi_et;
    /**
     * Credentials parsed from the user's account_config; it stays null when that string is empty,
     * and dealSpinner then leaves the credential fields as they are.
     */
    private SPUserConfig config;
    private EditText access_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = MyApplication.getInstance().getLoginUser();
        // parseInt throws NumberFormatException if the stored id is not a plain integer, so the
        // screen cannot open for such a user.
        logistics_id = Integer.parseInt(user.getLogistics_id());
        // Parsing is skipped for a null or empty config string, which leaves config null.
        if (!TextUtils.isEmpty(user.getAccount_config())) {
            Gson gson = new Gson();
            config = gson.fromJson(user.getAccount_config(), SPUserConfig.class);
        }
        // The layout must be set before initView, since every findViewById there reads from it,
        // and initView must run before setEnabled, which dereferences the fields it assigns.
        setContentView(R.layout.activity__modify_user_info);
        initView();
        initEvent();
        // Inputs start locked, matching enable's default of false, so the first tap on the edit
        // link unlocks them.
        setEnabled(false);
    }

    private void initEvent() {
        edit_info_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only a user with role 8 whose belong id equals its admin id may toggle editing;
                // anyone else gets a toast saying they lack permission to change account info.
                if (user.getRole_id() == 8 && user.getBelong_id() == user.getAdmin_id()) {
                    // Each tap flips between locked and unlocked, keeping the inputs, the flag and
                    // the submit button in step.
                    if (!enable) {
                        setEnabled(true);
                        enable = true;
                        submit.setEnabled(true);
                    } else {
                        setEnabled(false);
                        enable = false;
                        submit.setEnabled(false);
                    }
                } else {
                    showToast("您没有权限修改账户信息");

                }


            }
        });
    }

    public void onSubmit(View v) {
        // Nothing is sent unless every required field for the current carrier is filled.
        if (!checkEmpty()) return;
        Map<String, String> map = new HashMap();

        // Only the active carrier's fields go into the map; for example id 9 with values a and b
        // gives {"authUserName":"a","authPass":"b"}, in HashMap order. An id not listed leaves the
        // map empty, so "{}" is sent.
        switch (logistics_id) {
            case 2:// yuantong
                map.put("clientID", client_et.getText().toString());
                map.put("parternId", partern_et.getText().toString());
                break;
            case 8:// zhongtong
                map.put("partner", partner__zhongtong_et.getText().toString());
                map.put("verify", verify__zhongtong_et.getText().toString());
                break;


            case 9:// baishi
                map.put("authUserName", authUserName_baishi_et.getText().toString());
                map.put("authPass", authPass_baishi_et.getText().toString());
                break;
            case 1:// huimei
                map.put("customer_code", "");
                break;

        }
        Gson gson = new Gson();
        String account_config = gson.toJson(map);
        // Both listeners hide the loading toast, so it closes whether the request succeeds or
        // fails.
        showLoadingSmallToast();
        UserRequest.changeInfo(logistics_id, address_et.getText().toString(), name_et.getText().toString(), phone_et.getText().toString(), account_config, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object o) {
                hideLoadingSmallToast();
                showToast(msg);
                // On success the session is ended and the login screen started, then
                // MainActivity's instance and this screen are finished so the back stack does not
                // lead back to them.
                MyApplication.getInstance().exitLogin();
                startActivity(new Intent(SPModifyUserInfoActivity.this,LoginRegisterActivity.class));
                MainActivity.getmInstance().finish();
                finish();
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String msg, int statusCode) {
                hideLoadingSmallToast();
                showToast(msg);
            }
        });
    }

    /**
     * Shows a toast naming the missing fields and returns false at the first failed group,
     * checking the carrier group before the shared contact fields; id 1 has no carrier group.
     */
    private boolean checkEmpty() {
        switch (logistics_id) {
            case 2:// yuantong
                if (SPStringUtils.isEditEmpty(client_et) || SPStringUtils.isEditEmpty(partern_et)) {
                    showToast("商家代码/秘钥 不能为空。");
                    return false;
                }
                break;

            case 8:// zhongtong

                if (SPStringUtils.isEditEmpty(partner__zhongtong_et) || SPStringUtils.isEditEmpty(verify__zhongtong_et)
                       ) {
                    showToast("电子面单账号/电子面单账号验证码 不能为空。");
                    return false;
                }
                break;


            case 9:// baishi
                if (SPStringUtils.isEditEmpty(authUserName_baishi_et) || SPStringUtils.isEditEmpty(authPass_baishi_et)) {
                    showToast("站点账号/站点密码 不能为空。");
                    return false;
                }
                break;


        }
        // Address, contact name and phone are required for every carrier.
        if (SPStringUtils.isEditEmpty(address_et) || SPStringUtils.isEditEmpty(name_et) || SPStringUtils.isEditEmpty(phone_et)) {
            showToast("网点地址/联系人名称/联系电话 不能为空。");
            return false;
        }
        return true;
    }

    /**
     * Applies one enabled state to the yuantong and baishi credential fields and the three contact
     * fields.
     */
    private void setEnabled(boolean enabled) {
        client_et.setEnabled(enabled);
        partern_et.setEnabled(enabled);
        authUserName_baishi_et.setEnabled(enabled);
        authPass_baishi_et.setEnabled(enabled);
        address_et.setEnabled(enabled);
        name_et.setEnabled(enabled);
        phone_et.setEnabled(enabled);
    }

    private void initView() {
        submit = (Button) findViewById(R.id.submit);
        edit_info_tv = (TextView) findViewById(R.id.edit_info_tv);
        account_info_rl = (RelativeLayout) findViewById(R.id.account_info_rl);
        // The account, next and base sections and the next button are all hidden on this screen.
        account_info_rl.setVisibility(View.GONE);
        next_rl = (RelativeLayout) findViewById(R.id.next_rl);
        next_rl.setVisibility(View.GONE);
        base_info_rl = (RelativeLayout) findViewById(R.id.base_info_rl);
        base_info_rl.setVisibility(View.GONE);
        next_btn_rl = (RelativeLayout) findViewById(R.id.next_btn_rl);
        next_btn_rl.setVisibility(View.GONE);


        spinner = (Spinner) findViewById(R.id.spinner);
        yuantong_ll = (LinearLayout) findViewById(R.id.yuantong_ll);
        client_et = (EditText) findViewById(R.id.client_et);
        partern_et = (EditText) findViewById(R.id.partern_et);
        // Both secret fields accept digits only and mask them as a password.
        partern_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        debang_ll = (LinearLayout) findViewById(R.id.debang_ll);
        customer_et = (EditText) findViewById(R.id.customer_et);
        shunfeng_ll = (LinearLayout) findViewById(R.id.shunfeng_ll);
        zhongtong_ll = (LinearLayout) findViewById(R.id.zhongtong_ll);
        partner__zhongtong_et = (EditText) findViewById(R.id.partner__zhongtong_et);
        verify__zhongtong_et = (EditText) findViewById(R.id.verify__zhongtong_et);
        baishi_ll = (LinearLayout) findViewById(R.id.baishi_ll);
        authUserName_baishi_et = (EditText) findViewById(R.id.authUserName_baishi_et);
        authPass_baishi_et = (EditText) findViewById(R.id.authPass_baishi_et);
        authPass_baishi_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Selections go through dealSpinner, which rewrites logistics_id, so the spinner rather
        // than the stored user decides what onSubmit sends.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dealSpinner(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The spinner starts on the user's stored carrier using the same mapping as dealSpinner: 2
        // at position 0, 1 at 1, 8 at 2, 9 at 3; any other id keeps the default selection.
        if (user.getLogistics_id().equalsIgnoreCase("2"))
            spinner.setSelection(0);
        else if (user.getLogistics_id().equalsIgnoreCase("1"))
            spinner.setSelection(1);
        else if (user.getLogistics_id().equalsIgnoreCase("8"))
            spinner.setSelection(2);
        else if (user.getLogistics_id().equalsIgnoreCase("9"))
            spinner.setSelection(3);
        address_et = (EditText) findViewById(R.id.address_et);
        name_et = (EditText) findViewById(R.id.name_et);
        phone_et = (EditText) findViewById(R.id.phone_et);
    }

    /**
     * Maps position to carrier id (0 to 2, 1 to 1, 2 to 8, 3 to 9) and shows only that carrier's
     * panel; position 1 shows none, and any other position changes only the contact fields.
     */
    private void dealSpinner(int position) {
        switch (position) {
            case 0:// 圆通
                logistics_id = 2;
                yuantong_ll.setVisibility(View.VISIBLE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.GONE);
                // Saved yuantong values are filled in only when config was parsed.
                if (config != null) {
                    client_et.setText(config.getClientID());
                    partern_et.setText(config.getParternId());
                }
                break;
            case 1://汇美
                logistics_id = 1;
                yuantong_ll.setVisibility(View.GONE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.GONE);
                break;
            // No saved values are loaded for this carrier, so its two fields keep whatever they
            // already hold.
            case 2://中通
                logistics_id = 8;
                yuantong_ll.setVisibility(View.GONE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);

                baishi_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.VISIBLE);

                break;
            case 3: // 百世
                logistics_id = 9;
                yuantong_ll.setVisibility(View.GONE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.VISIBLE);
                // Saved baishi values are filled in only when config was parsed.
                if (config != null) {
                    authUserName_baishi_et.setText(config.getAuthUserName());
                    authPass_baishi_et.setText(config.getAuthPass());
                }
                break;
        }
        // Runs for every position, so each selection resets the contact fields to the stored user
        // values and drops any unsaved edits to them.
        address_et.setText(user.getLogistics_address());
        name_et.setText(user.getNick_name());
        phone_et.setText(user.getTel());

    }
}
