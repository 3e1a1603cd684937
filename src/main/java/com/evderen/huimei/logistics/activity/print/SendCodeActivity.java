/*
 * Fetches a batch of send codes for the logged-in user, shows them on screen and prints each one
 * as a two-part CPCL label. onCreate reads the user and the requested count, asks for any missing
 * location and Bluetooth permissions, fills the name views, and then requests between 1 and 100
 * codes from the server. toPrint takes the text after "=" in each returned entry as the key, shows
 * it on screen, and queues a print job on the thread pool for the printer connection in slot id.
 * mHandler runs on the main thread: it shows toasts for connection problems and builds and opens a
 * Wi‑Fi printer connection in that same slot. initView sets useName and sendCpcl prints it, so
 * initView must run before any printing.
 */
package com.evderen.huimei.logistics.activity.print;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.gprinter.command.CpclCommand;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.utils.QCEncodeUtil;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;
import com.evderen.huimei.logistics.utils.printutil.PrinterCommand;
import com.evderen.huimei.logistics.utils.printutil.ThreadPool;

import java.util.ArrayList;
import java.util.Vector;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeActivity extends BaseActivity {

    /**
     * Logged-in user from the application. It may be null, in which case initView closes the
     * activity and no codes are fetched.
     */
    private SPUser user;

    private TextView tv_sendcode_name;
    private TextView tv_sendcode_name1;
    private TextView tv_telephone;
    private TextView tv_HMSendCode;
    private TextView tv_HMSendCode1;
    private TextView tv_shortSendCode;
    private TextView tv_shortSendCode1;
    private ImageView iv_tiaoXingCode;
    private ImageView iv_erweima;
    private Bitmap bitmap;
    /**
     * Sender label built by initView as two letters of the logistics name, a dash, then the first
     * non-empty of nick name, login name or mobile. It stays null if all three are empty.
     */
    String useName;
    /**
     * Requested label count, passed in the intent as a string. getExpressNum clamps it to the
     * range 1..100.
     */
    private String printNum;
    private static final int REQUEST_CODE = 4;
    private static final int CONN_STATE_DISCONN = 7;
    private static final int PRINTER_COMMAND_ERROR = 8;
    public static final int MESSAGE_UPDATE_PARAMETER = 9;
    private static final int CONN_PRINTER = 18;
    /**
     * Permissions checked on start. checkPermission copies every one not yet granted into per, and
     * requestPermission asks only for those.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH};
    ArrayList<String> per = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user is read before initView and getExpressNum, since both of them depend on it.
        user = MyApplication.getInstance().getLoginUser();
        printNum = getIntent().getStringExtra("printNum");
        setContentView(R.layout.activity_send_code);
        // checkPermission must run first: it fills per, and requestPermission asks only when per
        // is non-empty. The request is asynchronous, so onCreate goes on without waiting for the
        // answer.
        checkPermission();
        requestPermission();
        initView();
        // initView has already called finish() for a null user, and this guard also keeps
        // getExpressNum from calling getToken on null.
        if (user != null) {
            getExpressNum();
        }
    }

    private void checkPermission() {
        for (String permiss : permissions) {
            if (ContextCompat.checkSelfPermission(this, permiss) != PackageManager.PERMISSION_GRANTED) {
                per.add(permiss);
            }
        }
    }

    private void requestPermission() {
        if (per.size() > 0) {
            String[] permissions = new String[per.size()];
            ActivityCompat.requestPermissions(this, per.toArray(permissions), REQUEST_CODE);
        }
    }


    private void getExpressNum() {
        showLoadingSmallToast();
        int num = 1;
        // An empty or null extra means one label. A non-numeric value makes parseInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(printNum)) {
            num = Integer.parseInt(printNum);
        }
        // Clamps the count to 1..100. For example, "250" gives 100, "0" or "-3" gives 1, and "7"
        // stays 7.
        if (num > 1) {
            if (num > 100) {
                num = 100;
            }
        } else {
            num = 1;
        }

        UserRequest.getExpressNum(user.getToken(), num, new SPSuccessListener() {
            @Override
            public void onRespone(String successMsg, Object successDesc) {
                // The loading toast is hidden on both the success path and the failure path.
                hideLoadingSmallToast();
                try {
                    JSONObject object = new JSONObject(successDesc.toString());
                    // The response must be a JSON object with a "data" array of strings. A parse
                    // error is only logged, so nothing is shown or printed.
                    JSONArray jsonArray = object.getJSONArray("data");
                    toPrint(jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String errorMsg, int errorType) {
                hideLoadingSmallToast();
                showToast(errorMsg);
            }
        });
    }

    public void toPrint(JSONArray jsonArray) {
        // Printing starts only when slot id holds a manager that reports itself connected.
        // Otherwise a single toast is shown and no entry is handled.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            threadPool = ThreadPool.getInstantiation();
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    final String entry = jsonArray.getString(i);
                    // Each entry must contain "=", and the key is the text after the first one.
                    // For example, "code=HM00012345" gives the key "HM00012345". An entry without
                    // "=" makes nums[1] throw ArrayIndexOutOfBoundsException.
                    String nums[] = entry.split("=");
                    final String key = nums[1];
                    // Runs on the main thread for each entry in turn, so after the loop the
                    // on-screen views show the last key in the array.
                    updataView(key);
                    // Printing runs on a pool thread so the network send stays off the main
                    // thread. entry and key are final so the task can capture them.
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            // The connection is checked again inside the task, because it may have
                            // dropped between queueing and running. If it did, CONN_PRINTER posts
                            // a toast back to the main thread through mHandler.
                            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                                // Connections set to ESC or TSC only log the command type and
                                // print nothing. Any other command type, including none yet, is
                                // switched to CPCL and gets the label.
                                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                                    Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                                } else if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                                    Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                                } else {
                                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].setCurrentPrinterCommand(PrinterCommand.CPCL);
                                    sendCpcl(entry, key);
                                    Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                                }
                                Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                            } else {
                                mHandler.obtainMessage(CONN_PRINTER).sendToTarget();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else {
            showToast(getString(R.string.str_cann_printer));
        }
    }


    /**
     * Builds one CPCL page 828 dots high with two 450-wide framed panels: the parcel copy at y
     * 0..380 and the kept copy at y 420..800. The barcode and the rotated text carry key, while
     * the QR code carries the whole entry.
     */
    private void sendCpcl(String entry, String key) {
        // The whole label is built into this one command object and then sent in a single call at
        // the end.
        CpclCommand cpclCommand = new CpclCommand();//定义一个CpclCommand的实例，之后所有CPCL关于排版的操作都由cpclCommand进行。
        // The page is 828 dots high, just enough to hold the second panel, which ends at y 800.
        cpclCommand.addInitializePrinter(828, 1);//初始化打印机，参数是页高和页数。
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.RIGHT);
        //标签边框
        cpclCommand.addLine(0, 0, 450, 0, 1);
        cpclCommand.addLine(0, 0, 0, 380, 1);
        cpclCommand.addLine(450, 0, 450, 380, 1);
        cpclCommand.addLine(0, 380, 450, 380, 1);
        // Takes the last four characters of key as the short code; for "HM00012345" that is
        // "2345". A key shorter than four characters makes substring throw
        // StringIndexOutOfBoundsException.
        String shortSend = key.substring((key.length() - 4), key.length());
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetmag(2, 2);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_10, 8, 35, shortSend);
        // Draws a box from x 180 to 430 and y 30 to 85 around the caption text that starts at x
        // 190, y 35.
        cpclCommand.addLine(180, 30, 430, 30, 1);
        cpclCommand.addLine(180, 30, 180, 85, 1);
        cpclCommand.addLine(180, 85, 430, 85, 1);
        cpclCommand.addLine(430, 30, 430, 85, 1);
        //“此联贴包裹”字样
        cpclCommand.addSetbold(CpclCommand.BOLD.OFF);
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetmag(2, 2);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_10, 190, 35, "此联贴包裹");
        //qita
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetbold(CpclCommand.BOLD.ON);
        cpclCommand.addSetmag(2, 2);
        // Prints useName in bold at double size. It is null when initView found no nick name,
        // login name or mobile.
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_10, 100, 110, useName);
        cpclCommand.addSetmag(0, 0);
        cpclCommand.addBarcode(CpclCommand.COMMAND.BARCODE, CpclCommand.CPCLBARCODETYPE.CODE128, 1, CpclCommand.BARCODERATIO.Point0, 100, 100, 180, key);
        cpclCommand.addSetbold(CpclCommand.BOLD.OFF);
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetmag(1, 1);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_20, 50, 300, "寄件人号码：");
        cpclCommand.addLine(190, 320, 400, 320, 1);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_20, 50, 340, "备注：");
        cpclCommand.addSetmag(1, 1);
        // addText90 draws the full key as rotated text along the left edge of the upper panel,
        // starting at x 17, y 300.
        cpclCommand.addText90(CpclCommand.TEXT_FONT.FONT_20, 17, 300, key);

        // The second panel repeats the frame 420 dots lower, leaving a 40-dot gap between the two
        // copies.
        cpclCommand.addLine(0, 420, 450, 420, 1);
        cpclCommand.addLine(0, 420, 0, 800, 1);
        cpclCommand.addLine(0, 800, 450, 800, 1);
        cpclCommand.addLine(450, 420, 450, 800, 1);
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetmag(2, 2);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_10, 10, 435, shortSend);
        cpclCommand.addLine(180, 435, 430, 435, 1);
        cpclCommand.addLine(180, 435, 180, 495, 1);
        cpclCommand.addLine(180, 495, 430, 495, 1);
        cpclCommand.addLine(430, 435, 430, 495, 1);
        //“此联留存”字样
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetbold(CpclCommand.BOLD.OFF);
        cpclCommand.addSetmag(2, 2);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_10, 220, 440, "此联留存");
        //qita
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetmag(1, 2);
        cpclCommand.addSetbold(CpclCommand.BOLD.ON);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_20, 260, 560, useName);
        cpclCommand.addSetmag(1, 1);
        cpclCommand.addSetbold(CpclCommand.BOLD.ON);
        // Only the kept copy prints the user's telephone number, under the sender name.
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_20, 260, 630, user.getTel());
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        // The QR code encodes the whole entry, including the part before "=", while the barcode
        // and text elsewhere carry only key.
        cpclCommand.addBQrcode(40, 510, 3, 5, entry);  //二维码
        cpclCommand.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpclCommand.addSetmag(2, 2);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_10, 40, 710, "扫码寄件");
        cpclCommand.addSetmag(1, 1);
        cpclCommand.addText(CpclCommand.TEXT_FONT.FONT_20, 40, 760, key);
        // addPrint closes the page. Without it, the printer would get the layout but would not
        // print the page.
        cpclCommand.addPrint();
        Vector<Byte> datas = cpclCommand.getCommand();
        // Sends the whole command buffer to the connection in slot id. This is called only from
        // the pool task after the connection check.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message and callback, so no toast or connection attempt runs after
        // the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Slot index in the DeviceConnFactoryManager array. Every printer lookup, build and close in
     * this class uses this one slot.
     */
    private int id = 0;

    /**
     * Created on the main thread, so handleMessage runs on the main thread and may show toasts.
     * Pool tasks post to it instead of touching the UI themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PRINTER_COMMAND_ERROR:
                    showToast(getString(R.string.str_choice_printer_command));
                    break;
                case CONN_PRINTER:
                    showToast(getString(R.string.str_cann_printer));
                    break;
                case CONN_STATE_DISCONN:
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].closePort(id);
                        showToast(getString(R.string.str_disconnect_success));
                    }
                    break;
                case MESSAGE_UPDATE_PARAMETER:
                    // The message data must carry "Ip" and "Port" strings. A missing or
                    // non-numeric port makes parseInt throw.
                    String strIp = msg.getData().getString("Ip");
                    String strPort = msg.getData().getString("Port");
                    //初始化端口信息
                    new DeviceConnFactoryManager.Build()
                            //设置端口连接方式
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            //设置端口IP地址
                            .setIp(strIp)
                            //设置端口ID（主要用于连接多设备）
                            .setId(id)
                            //设置连接的热点端口号
                            .setPort(Integer.parseInt(strPort))
                            .build();
                    // openPort is queued on the pool rather than called here, which keeps the
                    // connection attempt off the main thread.
                    threadPool = ThreadPool.getInstantiation();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
                // Any message code not matched above builds a Wi‑Fi connection to a fixed address
                // on port 9100 in the same slot and opens it on the pool.
                default:
                    new DeviceConnFactoryManager.Build()
                            //设置端口连接方式
                            .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.WIFI)
                            //设置端口IP地址
                            .setIp("192.168.2.227")
                            //设置端口ID（主要用于连接多设备）
                            .setId(id)
                            //设置连接的热点端口号
                            .setPort(9100)
                            .build();
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].openPort();
                        }
                    });
                    break;
            }
        }
    };


    private void initView() {
        // This check runs before any view lookup, so on a null user the activity shows a toast and
        // closes without touching its views.
        if (user == null) {
            showToast("登录超时，请重新登录！");
            finish();
            return;
        }
        String leftStr = user.getLogistics_name();
        // Keeps at most the first two characters of the logistics name; for example, "ABCD"
        // becomes "AB", and "A" stays "A".
        if (leftStr.length() > 2) {
            leftStr = leftStr.substring(0, 2);
        }
        tv_sendcode_name = (TextView) findViewById(R.id.tv_sendcode_name);
        tv_sendcode_name1 = (TextView) findViewById(R.id.tv_sendcode_name1);
        // The name is chosen by priority: nick name first, then login name, then mobile. The same
        // string goes to useName and to both name views.
        if (TextUtils.isEmpty(user.getNick_name())) {
            if (TextUtils.isEmpty(user.getLoginname())) {
                if (!TextUtils.isEmpty(user.getMobile())) {
                    useName = leftStr + "-" + user.getMobile();
                    tv_sendcode_name.setText(leftStr + "-" + user.getMobile());
                    tv_sendcode_name1.setText(leftStr + "-" + user.getMobile());
                }
            } else {
                useName = leftStr + "-" + user.getLoginname();
                tv_sendcode_name.setText(leftStr + "-" + user.getLoginname());
                tv_sendcode_name1.setText(leftStr + "-" + user.getLoginname());
            }
        } else {
            useName = leftStr + "-" + user.getNick_name();
            tv_sendcode_name.setText(leftStr + "-" + user.getNick_name());
            tv_sendcode_name1.setText(leftStr + "-" + user.getNick_name());
        }

        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        // Unlike the name views, the telephone view shows the mobile number even when a nick name
        // or login name was chosen.
        tv_telephone.setText(user.getMobile());
        tv_HMSendCode = (TextView) findViewById(R.id.tv_HMSendCode);
        tv_HMSendCode1 = (TextView) findViewById(R.id.tv_HMSendCode1);
        tv_shortSendCode = (TextView) findViewById(R.id.tv_shortSendCode);
        tv_shortSendCode1 = (TextView) findViewById(R.id.tv_shortSendCode1);
        iv_tiaoXingCode = (ImageView) findViewById(R.id.iv_tiaoXingCode);
        iv_erweima = (ImageView) findViewById(R.id.iv_erweima);
    }

    /**
     * Shows key and its last four characters in two places each, and draws a barcode and a QR code
     * from key. The key must have at least four characters.
     */
    private void updataView(String key) {
        tv_HMSendCode.setText(key);
        tv_HMSendCode1.setText(key);
        String shortSend = key.substring((key.length() - 4), key.length());
        tv_shortSendCode.setText(shortSend);
        tv_shortSendCode1.setText(shortSend);
        // The barcode bitmap is drawn at 200 by 40 dp, turned into pixels for the current screen
        // density.
        iv_tiaoXingCode.setImageBitmap(QCEncodeUtil.createBarcode(key, UIUtil.dip2px(this, 200), UIUtil.dip2px(this, 40)));
        // The QR code is square and as wide as the screen minus 25 dp. On screen it encodes only
        // key, whereas the printed QR code encodes the whole entry.
        int eWidth = (getResources().getDisplayMetrics().widthPixels - UIUtil.dip2px(this, 25));
        bitmap = QCEncodeUtil.createQRCode(key, eWidth, eWidth, null);
        iv_erweima.setImageBitmap(bitmap);
    }

}
