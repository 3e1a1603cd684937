/*
 * Third step of the application: a spinner picks a logistics_id and shows that id's credential
 * form, and the next button is enabled only when the selected form's fields are all filled.
 * logistics_id is the shared state: dealSpinner writes it, and checkEmpty and onNext read it.
 * Every credential EditText reruns checkEmpty on each edit. onNext turns the current form into a
 * JSON string and submits it with the address, name and phone received from step 2. Any success
 * returns RESULT_OK, and when the server message is not the exact success text,
 * ApplyUpResultActivity is opened first.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.utils.SPStringUtils;

import java.util.HashMap;
import java.util.Map;

public class ApplyStep3Activity extends BaseActivity {
    private Spinner spinner;
    //选择后出现的布局
    private LinearLayout yuantong_ll;
    private LinearLayout debang_ll;
    private LinearLayout shunfeng_ll;
    private LinearLayout zhongtong_ll;
    private LinearLayout baishi_ll;
    //布局中的控件
    private EditText client_et;
    private EditText partern_et;
    private EditText customer_et;
    private EditText access_et;
    private EditText checkword_et;
    private EditText custid_et;
    private EditText partner__zhongtong_et;
    private EditText verify__zhongtong_et;
    private EditText authUserName_baishi_et;
    private EditText authPass_baishi_et;

    private TextView client_tag_tv;
    private TextView partern_tag_tv;
    private TextView customer_tag_tv;
    private TextView access_tag_tv;
    private TextView checkword_tag_tv;
    private TextView custid_tag_tv;

    /**
     * Its enabled state is set only by checkEmpty.
     */
    private Button next_btn;

    /**
     * The default 2 is the same id dealSpinner assigns for position 0, so the state agrees with
     * the spinner's first item.
     */
    private int logistics_id=2;
    private String address;
    private String name;//姓名
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_step3);

        address=getIntent().getStringExtra("address");
        name=getIntent().getStringExtra("name");
        phone=getIntent().getStringExtra("phone");

        initView();
        initEvent();
    }

    private void initView() {
        spinner=(Spinner)findViewById(R.id.spinner);
        yuantong_ll=(LinearLayout)findViewById(R.id.yuantong_ll);
        debang_ll=(LinearLayout)findViewById(R.id.debang_ll);
        shunfeng_ll=(LinearLayout)findViewById(R.id.shunfeng_ll);

        client_et=(EditText)findViewById(R.id.client_et);
        partern_et=(EditText)findViewById(R.id.partern_et);
        customer_et=(EditText)findViewById(R.id.customer_et);
        access_et=(EditText)findViewById(R.id.access_et);
        checkword_et=(EditText)findViewById(R.id.checkword_et);
        custid_et=(EditText)findViewById(R.id.custid_et);

        client_tag_tv=(TextView)findViewById(R.id.client_tag_tv);
        partern_tag_tv=(TextView)findViewById(R.id.partern_tag_tv);
        customer_tag_tv=(TextView)findViewById(R.id.customer_tag_tv);
        access_tag_tv=(TextView)findViewById(R.id.access_tag_tv);
        checkword_tag_tv=(TextView)findViewById(R.id.checkword_tag_tv);
        custid_tag_tv=(TextView)findViewById(R.id.custid_tag_tv);

        next_btn=(Button)findViewById(R.id.next_btn);

        zhongtong_ll=(LinearLayout)findViewById(R.id.zhongtong_ll);
        partner__zhongtong_et=(EditText)findViewById(R.id.partner__zhongtong_et);
        verify__zhongtong_et=(EditText)findViewById(R.id.verify__zhongtong_et);
        baishi_ll=(LinearLayout)findViewById(R.id.baishi_ll);
        authUserName_baishi_et=(EditText)findViewById(R.id.authUserName_baishi_et);
        authPass_baishi_et=(EditText)findViewById(R.id.authPass_baishi_et);
    }

    private void initEvent() {
        // All ten fields share one watcher, so editing any field, even one in a hidden form,
        // revalidates only the currently selected id's fields.
        client_et.addTextChangedListener(myTextWatcher);
        partern_et.addTextChangedListener(myTextWatcher);
        customer_et.addTextChangedListener(myTextWatcher);
        access_et.addTextChangedListener(myTextWatcher);
        checkword_et.addTextChangedListener(myTextWatcher);
        custid_et.addTextChangedListener(myTextWatcher);

        partner__zhongtong_et.addTextChangedListener(myTextWatcher);
        verify__zhongtong_et.addTextChangedListener(myTextWatcher);
        authUserName_baishi_et.addTextChangedListener(myTextWatcher);
        authPass_baishi_et.addTextChangedListener(myTextWatcher);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The raw position means nothing on its own; dealSpinner converts it to a
                // logistics_id.
                dealSpinner(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Maps the position to an id: 0→2, 1→1, 2→8, 3→9. It shows at most one form and hides the
     * others; id 1 shows none. Any other position leaves the id and visibility unchanged. For
     * example, position 3 sets id 9, shows baishi_ll, and the button depends on its two fields.
     */
    private void dealSpinner(int position) {
        switch (position){
            case 0://id=2
                logistics_id=2;
                yuantong_ll.setVisibility(View.VISIBLE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.GONE);
                break;
            case 1://id=1
                logistics_id=1;
                yuantong_ll.setVisibility(View.GONE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.GONE);
                break;
            case 2://id=8
                logistics_id=8;
                yuantong_ll.setVisibility(View.GONE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.VISIBLE);
                break;
            case 3://id=9
                logistics_id=9;
                yuantong_ll.setVisibility(View.GONE);
                debang_ll.setVisibility(View.GONE);
                shunfeng_ll.setVisibility(View.GONE);
                zhongtong_ll.setVisibility(View.GONE);
                baishi_ll.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
        // Needed because a new id changes which fields count. Without it, the button would keep
        // the previous form's state until the next keystroke.
        checkEmpty();
    }

    public void onNext(View view) {
        // Only the current id's fields go into the map. Id 1 sends customer_code as an empty
        // string, and an id with no case sends an empty map, "{}".
        Map<String,Object> map=new HashMap<String,Object>();
        switch (logistics_id){
            case 1:
                map.put("customer_code", "");
                break;
            case 9://百世
                map.put("authUserName", authUserName_baishi_et.getText().toString());
                map.put("authPass", authPass_baishi_et.getText().toString());
                break;
            case 2://圆通
                map.put("clientID", client_et.getText().toString());
                map.put("parternId", partern_et.getText().toString());
                break;
            case 7://顺丰
                map.put("accesscode", access_et.getText().toString());
                map.put("checkword", checkword_et.getText().toString());
                map.put("custid", custid_et.getText().toString());
                break;
            case 8://中通
                map.put("partner", partner__zhongtong_et.getText().toString());
                map.put("verify", verify__zhongtong_et.getText().toString());
                break;
            default:
                break;
        }
        // With id 2 and fields "a" and "b", this gives {"clientID":"a","parternId":"b"}; key order
        // follows the HashMap and is not guaranteed.
        String info=new Gson().toJson(map);
        showLoadingSmallToast();
        UserRequest.expressApply(logistics_id, address,name,phone, info, new SPSuccessListener() {
            @Override
            public void onRespone(String msg, Object obj) {
                hideLoadingSmallToast();
                // This is an exact string comparison. Any other success message sends the user to
                // the result page instead of a toast, and both branches return RESULT_OK, so step
                // 2 also finishes.
                if(msg.equals("入驻成功")){
                    showToast(msg);
                    setResult(RESULT_OK);
                    finish();
                }else{
                    startActivity(new Intent(ApplyStep3Activity.this, ApplyUpResultActivity.class));
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String err, int code) {
                hideLoadingSmallToast();
                showToast(err);
            }
        });
    }

    /**
     * For an id with a form, the button is enabled only when none of its fields is empty according
     * to SPStringUtils.isEditEmpty. Id 1 always enables it, and any other id leaves the button as
     * it was.
     */
    private void checkEmpty(){
        switch (logistics_id){
            case 1://汇美 needs no field
                next_btn.setEnabled(true);
                break;
            case 9://百世
                if(SPStringUtils.isEditEmpty(authUserName_baishi_et)||SPStringUtils.isEditEmpty(authPass_baishi_et)){
                    next_btn.setEnabled(false);
                }else{
                    next_btn.setEnabled(true);
                }
                break;
            case 2://圆通
                if(SPStringUtils.isEditEmpty(client_et)||SPStringUtils.isEditEmpty(partern_et)){
                    next_btn.setEnabled(false);
                }else{
                    next_btn.setEnabled(true);
                }
                break;
            case 7://顺丰
                if(SPStringUtils.isEditEmpty(access_et)||SPStringUtils.isEditEmpty(checkword_et)||SPStringUtils.isEditEmpty(custid_et)){
                    next_btn.setEnabled(false);
                }else{
                    next_btn.setEnabled(true);
                }
                break;
            case 8://中通
                if(SPStringUtils.isEditEmpty(partner__zhongtong_et)||SPStringUtils.isEditEmpty(verify__zhongtong_et)){
                    next_btn.setEnabled(false);
                }else{
                    next_btn.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
    /**
     * This is a field initializer, so it is set when the instance is constructed, before onCreate;
     * initEvent can therefore attach it even though it is declared below.
     */
    private TextWatcher myTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Only the final text matters, so the other two callbacks are left empty.
            checkEmpty();
        }
    };
}
