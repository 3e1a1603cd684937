/*
 * Serves three modes picked by the "type" extra: recording a price, changing a price, or
 * collecting a parcel. An order number comes either from the text field through the OK button, or
 * from the scanner, whose result returns through onActivityResult. Both paths meet in
 * getOrderInfo, which sorts the number into one of three lookup keys and fetches the order. In the
 * price modes the order state decides whether LogisticsLuJiaActivity opens or an error sound and
 * toast play. In collection mode the order's numbers go straight on to goLanJian.
 */
package com.evderen.huimei.logistics.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.CameraSoundUtil;
import com.evderen.huimei.logistics.utils.JumpPermissionManagement;
import com.evderen.huimei.logistics.utils.SPDialogUtils;
import com.evderen.huimei.logistics.utils.SPStringUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.zxing.MipcaActivityCapture;

public class LogisticsEditePriceActivity extends BaseActivity {
    private TextView goto_list;
    private Button ok_btn;
    private EditText edit_num;
    // countprice录价，changeprice改价，其他是揽件
    private String type;
    private LogisticsOrderInfo orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_price);
        // The launching intent must supply "type", since it is compared with equals here and in
        // both click and response handlers; any value other than the two price modes means
        // collection.
        type = getIntent().getStringExtra("type");

        goto_list = (TextView) findViewById(R.id.goto_list);
        ok_btn = (Button) findViewById(R.id.ok_btn);
        edit_num = (EditText) findViewById(R.id.edit_num);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);

        // Only collection mode shows the link to the pending-collection list; both price modes
        // hide it and retitle the button and header.
        if (type.equals("countprice")) {
            goto_list.setVisibility(View.GONE);
            ok_btn.setText("录价");
            title_tv.setText("录价");
        } else if (type.equals("changeprice")) {
            goto_list.setVisibility(View.GONE);
            ok_btn.setText("改价");
            title_tv.setText("改价");
        } else {
            goto_list.setVisibility(View.VISIBLE);
            ok_btn.setText("揽件");
            title_tv.setText("揽件");
        }

        goto_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LogisticsEditePriceActivity.this, LogisticsCategoryOrderListActivity.class);
                i.putExtra("title","待揽件");
                // The "posi" extra selects the list tab: 2 for price recording, 1 otherwise.
                if (type.equals("countprice")) {
                    i.putExtra("posi", 2);
                } else {
                    i.putExtra("posi", 1);
                }
                startActivity(i);
            }
        });

        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops here with a toast, so getOrderInfo never receives an empty
                // number from this path.
                if (SPStringUtils.isEditEmpty(edit_num)) {
                    showToast("订单号不能为空");
                    return;
                }
                getOrderInfo(edit_num.getText().toString());
            }
        });

    }


    /**
     * When the camera check fails, the user gets a toast and is sent to the settings screen
     * instead of the scanner.
     */
    public void gotoQC(View view) {
        if (CameraSoundUtil.isCameraCanUse()) {
            // 开始扫描
            Intent intentScan = new Intent(this, MipcaActivityCapture.class);
            // Request code 110 is what onActivityResult matches to recognise a scan result.
            startActivityForResult(intentScan, 110);
        } else {
            SPDialogUtils.showToast(this, "请开启相机权限后再试");
            JumpPermissionManagement.GoToSetting(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or empty return carries no data and is ignored before the request code is
        // checked.
        if (data == null) {
            return;
        }

        // 扫码结果
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            String scanResult = data.getStringExtra(MipcaActivityCapture.KEY_RESULT_STRING);
            if (scanResult != null) {
                getOrderInfo(scanResult);
            }
        }
    }

    /**
     * Exactly one of the three keys gets the number and the other two stay empty strings. The
     * order serial test runs first, so a number it accepts counts as a serial even if it starts
     * with "HM". For example, if isOrderSN rejects "HM123", it is sent as hm_code with sn and
     * express_num empty; a number that neither test matches is sent as an express number.
     */
    private void getOrderInfo(String number) {
        String sn = "";
        String express_num = "";
        String hm_code = "";
        if (SPUtils.isOrderSN(number)) {
            sn = number;
        } else if (number.startsWith("HM")) {
            hm_code = number;
        } else {
            // 快递单号
            express_num = number;
        }

        showLoadingSmallToast();
        OrderRequest.getOrderInfo("", sn, express_num, hm_code, new SPSuccessListener() {
            @Override
            public void onRespone(String sucessMsg, Object objects) {

                hideLoadingSmallToast();
                // The loading indicator is already hidden, so a null result just ends silently.
                if (objects == null) {
                    return;
                }

                orderInfo = (LogisticsOrderInfo) objects;
                if (type.equals("countprice")) {
                    // Price recording is allowed for states 1 and 2; state 3 gets an "already
                    // priced" message and every other state a "cannot price" message.
                    if (orderInfo.getOrder_state() == 1 || orderInfo.getOrder_state() == 2) {
                        soundUtil.playSound();
                        Intent intent = new Intent(LogisticsEditePriceActivity.this, LogisticsLuJiaActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        startActivity(intent);
                    } else {
                        if (orderInfo.getOrder_state() == 3) {
                            soundUtil.playErrorSound();
                            showToast("该订单已经录价了哟~");
                        } else {
                            soundUtil.playErrorSound();
                            showToast("该订单不能再录价");
                        }
                    }
                } else if (type.equals("changeprice")) {
                    // Changing is allowed for states 1 and 2, or state 3 only while is_edit is
                    // "no". For example, state 3 with is_edit "yes" reports that the price was
                    // already changed, while state 4 reports a cancelled order.
                    if (orderInfo.getOrder_state() == 1 || orderInfo.getOrder_state() == 2 ||
                            (orderInfo.getOrder_state() == 3 && orderInfo.getIs_edit().equals("no"))) {
                        soundUtil.playSound();
                        boolean isChangePrice = false;
                        // isChangePrice is true only for an already priced order, letting the next
                        // screen tell a change apart from a first entry.
                        if (orderInfo.getOrder_state() == 3) {
                            isChangePrice = true;
                        }
                        Intent intent = new Intent(LogisticsEditePriceActivity.this, LogisticsLuJiaActivity.class);
                        intent.putExtra("orderInfo", orderInfo);
                        intent.putExtra("isChangePrice", isChangePrice);
                        startActivity(intent);
                    } else {
                        soundUtil.playErrorSound();
                        showToast(orderInfo.getOrder_state() == 3 ? "该订单已改价，不能再操作此订单" : "该订单已取消，不能再操作此订单");
                    }

                } else {
                    // 揽件
                    goLanJian(orderInfo.getOrderNum(), orderInfo.getExpress_num());
                }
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
     * Submits the collection with the order and express numbers fetched by getOrderInfo.
     */
    private void goLanJian(String order_sn, String expess_sn) {
        showLoadingSmallToast();
        OrderRequest.goLanJian(order_sn, expess_sn, new SPSuccessListener() {
            @Override
            public void onRespone(String sucessMsg, Object objects) {
                soundUtil.playSound();
                hideLoadingSmallToast();
                showToast(sucessMsg);
                // Clearing the field only on success readies it for the next parcel; on failure
                // the number stays for another try.
                edit_num.setText("");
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
}
