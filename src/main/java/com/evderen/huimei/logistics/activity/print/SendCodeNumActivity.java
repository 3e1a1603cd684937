/*
 * Prints a batch of numbered parcel labels on a Bluetooth printer. A tap on print checks the
 * count, Bluetooth support, location permission and the printer connection. If a printer is
 * connected, it asks the server for that many express numbers and queues one thread-pool task per
 * returned entry; when the printer is in neither ESC nor TSC mode, each task builds a two-part
 * CPCL label and sends it. If no printer is connected, the tap only starts Bluetooth setup and
 * printing waits for the next tap, while a broadcast receiver shows a toast when the printer
 * reports that reading data has ended.
 */
package com.evderen.huimei.logistics.activity.print;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.gprinter.command.CpclCommand;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.utils.JumpPermissionManagement;
import com.evderen.huimei.logistics.utils.bltutil.BtUtil;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;
import com.evderen.huimei.logistics.utils.printutil.PrinterCommand;
import com.evderen.huimei.logistics.utils.printutil.ThreadPool;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendCodeNumActivity extends BaseActivity {

    //请输入打印数量 1-100
    private EditText print_num;
    //打印
    private Button print_btn;
    /**
     * Index into the DeviceConnFactoryManager array used by toPrint and sendCpcl; onPrint instead
     * checks the base class's id.
     */
    private int id=0;
    /**
     * Logged-in user, read once in onCreate; supplies the request token and the sender text
     * printed on each label.
     */
    private SPUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user= MyApplication.getInstance().getLoginUser();
        setContentView(R.layout.activity_send_code_num);
        initView();
    }

    private void initView() {
        print_num = (EditText) findViewById(R.id.print_num);
        print_btn = (Button) findViewById(R.id.print_btn);
    }

    public void onBack(View v){
        finish();
    }

    public void onPrint(View v){
        // Only emptiness is checked here; the 1-100 range is enforced later by clamping in
        // getExpressNum.
        if(TextUtils.isEmpty(print_num.getText().toString().trim())){
            showToast("请输入打印数量 1-100");
            return;
        }
        // A false result from the base class check ends the tap with no further action.
        if(!checkApplyStatus()){
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            showToast("设备不支持蓝牙");
            return;
        }
        // From Android 6.0 on, location is a runtime permission that Bluetooth device discovery
        // needs; without it the user is sent to the settings screen and the tap ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showToast("需要开启位置权限");
                JumpPermissionManagement.GoToSetting(this);
                return;
            }
        }
        // With no live connection this branch only opens the Bluetooth setup flow and prints
        // nothing, so the user must tap print again once connected.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[super.id] == null
                || !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[super.id].getConnState()) {
            initBluetooth();
            searchDeviceOrOpenBluetooth();
            showBluetoolthDialog();
        } else {
            getExpressNum(print_num.getText().toString().trim());
        }


    }

    private void getExpressNum(String count) {
        showLoadingSmallToast();
        // Clamps the count to 1..100: "0" becomes 1, "250" becomes 100 and "37" stays 37.
        int number=1;
        if(!TextUtils.isEmpty(count)){
            number=Integer.parseInt(count);
        }
        if(number<=1){
            number=1;
        }else if(number>100){
            number=100;
        }
        // The batch arrives asynchronously, and both callbacks hide the loading toast first so it
        // never stays up after a reply.
        UserRequest.getExpressNum(user.getToken(), number, new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object object) {
                hideLoadingSmallToast();
                try {
                    // Expects a JSON object whose data array holds one entry per label; a parse
                    // error is only logged, so nothing prints and no message is shown.
                    JSONObject obj=new JSONObject(object.toString());
                    JSONArray array=obj.getJSONArray("data");
                    toPrint(array);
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

    /**
     * Only ACTION_READ_DATA_END is handled; any other action falls through the switch silently.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DeviceConnFactoryManager.ACTION_READ_DATA_END:
                    showToast("打印完成。");
                    break;
            }
        }
    };
    /**
     * Registered on every start, both for the print-finished broadcast and for Bluetooth events,
     * and unregistered on stop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter mfilter=new IntentFilter();
        mfilter.addAction(DeviceConnFactoryManager.ACTION_READ_DATA_END);
        registerReceiver(receiver,mfilter);
        ///注册蓝牙广播
        BtUtil.registerBluetoothReceiver(mBtReceiver, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Balances the registration done in onStart, which runs again each time the activity comes
        // back to the foreground.
        unregisterReceiver(receiver);
    }

    /**
     * Labels are built and sent off the UI thread; with no connected printer a toast is shown and
     * nothing is queued.
     */
    public void toPrint(JSONArray array){
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null
                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            threadPool = ThreadPool.getInstantiation();
            for(int idx=0;idx<array.length();idx++){
                try {
                    String entry=array.getString(idx);
                    // Each entry has the form key=number, and the part after the first = is the
                    // express number, so "k=00012345" gives "00012345"; the whole entry still goes
                    // into the QR code.
                    String expressNum=entry.split("=")[1];
                    threadPool.addTask(new Runnable() {
                        @Override
                        public void run() {
                            // The connection is checked again inside the task because it can drop
                            // between queuing and running.
                            if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null
                                    && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
                                // ESC and TSC modes only log the mode; a label is built and sent
                                // only when the printer is in neither, after switching it to CPCL.
                                if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.ESC) {
                                    Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                                } else if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() == PrinterCommand.TSC) {
                                    Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                                } else {
                                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].setCurrentPrinterCommand(PrinterCommand.CPCL);
                                    sendCpcl(entry,expressNum);
                                    Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                                }

                                Log.i("PrinterCommand", DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand().toString());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else{
            showToast(getString(R.string.str_cann_printer));
        }
    }

    ///cpcl打印指令
    private void sendCpcl(String entry,String expressNum) {
        // Builds one label as a single CPCL job with two framed parts 450 wide, the upper from y=0
        // to 380 and the lower from 420 to 800, then sends it to the printer at index id.
        CpclCommand cpcl = new CpclCommand();
        cpcl.addInitializePrinter(828, 1);
        cpcl.addJustification(CpclCommand.ALIGNMENT.RIGHT);
        cpcl.addLine(0,0,450,0,1);
        cpcl.addLine(0,0,0,380,1);
        cpcl.addLine(450,0,450,380,1);
        cpcl.addLine(0,380,450,380,1);
        // Last four characters of the express number, printed large at the top left of both parts:
        // "00012345" gives "2345". The number needs at least four characters.
        String kuahaoTop=expressNum.substring(expressNum.length()-4,expressNum.length());
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(2,2);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_10,8,35,kuahaoTop);
        // Box drawn around the heading text, which is placed just inside it at 190,35.
        cpcl.addLine(180,30,430,30,1);
        cpcl.addLine(180,30,180,85,1);
        cpcl.addLine(180,85,430,85,1);
        cpcl.addLine(430,30,430,85,1);
        cpcl.addSetbold(CpclCommand.BOLD.OFF);
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(2,2);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_10,190,35,"此联贴包裹");
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetbold(CpclCommand.BOLD.ON);
        cpcl.addSetmag(2,2);

        //截取物流公司名称
        String companyName=user.getLogistics_name();
        // Keeps the first two characters of the logistics company name, so "ABCD" becomes "AB".
        if(companyName.length()>2){
            companyName=companyName.substring(0,2);
        }
        // Sender text is the short company name plus the first non-empty value of nick name, login
        // name and mobile, such as "AB-user1"; if all three are empty it stays null.
        String org=null;
        if(!TextUtils.isEmpty(user.getNick_name())) {
            org=companyName+"-"+user.getNick_name();
        }else if(!TextUtils.isEmpty(user.getLoginname())){
            org=companyName+"-"+user.getLoginname();
        }else if(!TextUtils.isEmpty(user.getMobile())){
            org=companyName+"-"+user.getMobile();
        }
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_10,100,110,org);
        cpcl.addSetmag(0,0);
        // CODE128 barcode of the express number in the upper part, below the sender text.
        cpcl.addBarcode(CpclCommand.COMMAND.BARCODE, CpclCommand.CPCLBARCODETYPE.CODE128, 1, CpclCommand.BARCODERATIO.Point0, 100, 100, 180, expressNum); //条形码
        cpcl.addSetbold(CpclCommand.BOLD.OFF);
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(1,1);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_20,50,300,"寄件人号码：");
        cpcl.addLine(190,320,400,320,1);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_20,50,340,"备注：");
        cpcl.addSetmag(1,1);
        // Rotated copy of the express number along the left edge of the upper part.
        cpcl.addText90(CpclCommand.TEXT_FONT.FONT_20,17,300,expressNum);



        // Lower part: a second frame holding the same number suffix, the sender text, the contact
        // phone and a QR code.
        cpcl.addLine(0,420,450,420,1);
        cpcl.addLine(0,420,0,800,1);
        cpcl.addLine(0,800,450,800,1);
        cpcl.addLine(450,420,450,800,1);

        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(2,2);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_10,10,435,kuahaoTop);
        cpcl.addLine(180,435,430,435,1);
        cpcl.addLine(180,435,180,495,1);
        cpcl.addLine(180,495,430,495,1);
        cpcl.addLine(430,435,430,495,1);
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetbold(CpclCommand.BOLD.OFF);
        cpcl.addSetmag(2,2);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_10,220,440,"此联留存");
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(1,2);
        cpcl.addSetbold(CpclCommand.BOLD.ON);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_20, 260, 560,org);
        cpcl.addSetmag(1,1);
        cpcl.addSetbold(CpclCommand.BOLD.ON);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_20, 260, 630, user.getTel());
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        // The QR code carries the whole entry string, not just the express number.
        cpcl.addBQrcode(40,510,3,5,entry);
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(2,2);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_10,40,710,"扫码寄件");
        cpcl.addSetmag(1,1);
        cpcl.addText(CpclCommand.TEXT_FONT.FONT_20,40,760,expressNum);


        // addPrint ends the job; getCommand collects every queued command as bytes, which are then
        // handed to the connection at index id.
        cpcl.addPrint();
        Vector<Byte> datas = cpcl.getCommand();
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

}
