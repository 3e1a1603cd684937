/*
 * Shared base for the app's screens. It handles app restart and login redirects, a single loading
 * dialog, confirm dialogs, the merchant apply-status gate, and Bluetooth printer pairing. The
 * printer path starts with initBluetooth, which sets up permissions, the adapter and the
 * device-list dialog. searchDeviceOrOpenBluetooth then starts a scan whose broadcasts reach
 * mBtReceiver and btFoundDevice, filling the static list. A tap in onItemClick closes any old port
 * and opens a new one on a pool thread. Connection and print-finished broadcasts return through
 * receiver, which saves the printer address and reports printed orders. Both receivers live only
 * between onStart and onStop.
 */
package com.evderen.huimei.logistics.activity.base;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.SplashActivity;
import com.evderen.huimei.logistics.activity.expressstreet.ApplyStep1Activity;
import com.evderen.huimei.logistics.activity.user.LoginRegisterActivity;
import com.evderen.huimei.logistics.adapter.SearchBleAdapter;
import com.evderen.huimei.logistics.common.SPIViewController;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.utils.AppUtils;
import com.evderen.huimei.logistics.utils.SPDialogUtils;
import com.evderen.huimei.logistics.utils.SoundUtil;
import com.evderen.huimei.logistics.utils.bltutil.BtInterface;
import com.evderen.huimei.logistics.utils.bltutil.BtUtil;
import com.evderen.huimei.logistics.utils.bltutil.PrintUtil;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;
import com.evderen.huimei.logistics.utils.printutil.ThreadPool;
import com.evderen.huimei.logistics.widget.SPConfirmDialog;
import com.evderen.huimei.logistics.widget.SPLoadingSmallDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements the view-controller login callbacks, the BtInterface discovery callbacks that
 * mBtReceiver forwards to, and the click handler for the device-list dialog.
 */
public class BaseActivity extends AppCompatActivity implements SPIViewController, BtInterface, AdapterView.OnItemClickListener {
    public SPLoadingSmallDialog mLoadingSmallDialog;
    public SoundUtil soundUtil;

    //蓝牙连接
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Static, so the device list and its dialog are shared by every instance, and whichever
     * activity last ran initBluetooth owns them; receiver and btFoundDevice use them directly, so
     * initBluetooth has to run first.
     */
    public static SearchBleAdapter searchBleAdapter;
    public static Dialog dialog;
    /**
     * Request code matched in onActivityResult after the system enable-Bluetooth prompt returns.
     */
    public static final int REQUEST_ENABLE_BT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An app status of -1 sends the user through SplashActivity again, passing launch action
        // -1, and finishes this screen.
        if (AppUtils.getInstance().getAppStatus() == -1) {
            restartApp();
            finish();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Screens are locked to portrait; the success-sound player created here is released in
        // onDestroy.
        soundUtil = new SoundUtil(this, R.raw.success);
    }

    protected void restartApp() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(SplashActivity.KEY_START_LAUNCH_ACTION, -1);
        startActivity(intent);
    }

    @Override
    public void gotoLoginPage() {
        startActivity(new Intent(this, LoginRegisterActivity.class));
        finish();
    }

    @Override
    public void gotoLoginPage(String tips) {
        gotoLoginPage();
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed before the window is torn down, and the sound player is
        // released after super.
        hideLoadingSmallToast();
        super.onDestroy();
        if (null != soundUtil) soundUtil.releasePlayer();
    }

    /**
     * Does nothing when offline, so no spinner appears for a request that cannot go out; any
     * earlier dialog is dismissed first, so only one is ever held in mLoadingSmallDialog.
     */
    public void showLoadingSmallToast() {
        if (!isNetworkAvaiable(this)) return;
        if (null != mLoadingSmallDialog) {
            mLoadingSmallDialog.dismiss();
            mLoadingSmallDialog = null;
        }
        mLoadingSmallDialog = new SPLoadingSmallDialog(this);
        mLoadingSmallDialog.setCanceledOnTouchOutside(false);
        mLoadingSmallDialog.show();
    }

    /**
     * Dismisses but keeps the reference; the next showLoadingSmallToast replaces it.
     */
    public void hideLoadingSmallToast() {
        if (null != mLoadingSmallDialog) mLoadingSmallDialog.dismiss();
    }

    public void showToast(String info) {
        SPDialogUtils.showToast(this, info);
    }

    /**
     * Any exception, such as a missing connectivity service, counts as offline, and no active
     * network also gives false.
     */
    public boolean isNetworkAvaiable(Context context) {
        try {
            // 得到网络连接信息
            ConnectivityManager manager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // 去进行判断网络是否连接
            if (manager.getActiveNetworkInfo() != null)
                return manager.getActiveNetworkInfo().isAvailable();
            else return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Both buttons dismiss the dialog before calling back and pass actionType through, so one
     * listener can tell several dialogs apart; a null listener is skipped.
     */
    public void showConfirmDialog (String confirmDesc, String buttonOk, String buttonClose, final SPConfirmDialog.ConfirmDialogListener confirmDialogListener, final SPConfirmDialog.ConfirmDialogCloseListener confirmDialogCloseListener, final int actionType) {
        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(this);
        builder.setMessage(confirmDesc);
        builder.setTitle("");
        builder.setPositiveButton(buttonOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != confirmDialogListener) confirmDialogListener.clickOk(actionType);
            }
        });
        builder.setNegativeButton(buttonClose, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != confirmDialogCloseListener)
                    confirmDialogCloseListener.clickClose(actionType);
            }
        });
        builder.create().show();
    }


    /**
     * Shorter form with fixed confirm and cancel labels; cancel only dismisses and reports nothing
     * to the caller.
     */
    public void showConfirmDialog (String confirmDesc, String title, final SPConfirmDialog.ConfirmDialogListener confirmDialogListener, final int actionType) {
        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(this);
        builder.setMessage(confirmDesc);
        builder.setTitle(title);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (null != confirmDialogListener) confirmDialogListener.clickOk(actionType);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    public void back(View view){
        finish();
    }

    /**
     * Gate for merchant features that returns true only for apply status -1 or 1. Status 0 or 3
     * shows a toast and opens the first apply step, and 2 shows an under-review toast. No
     * logged-in user or any other status gives false without a message.
     */
    public boolean checkApplyStatus () {
        SPUser user = MyApplication.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }

        if (user.getApply_status() == -1 || user.getApply_status() == 1) {
            return true;
        } else if (user.getApply_status() == 0) {
            showToast("入驻申请失败，请重新申请");
            startActivity(new Intent(this, ApplyStep1Activity.class));
            return false;
        } else if (user.getApply_status() == 2) {
            showToast("入驻申请审核中，请耐心等待");
            return false;
        } else if (user.getApply_status() == 3) {
            showToast("请完善入驻资料");
            startActivity(new Intent(this, ApplyStep1Activity.class));
            return false;
        }

        return false;
    }

    /**
     * Must run before showBluetoolthDialog or any scan, since it creates the adapter, the shared
     * list and the dialog. Clearing the saved default printer address first means no printer is
     * set until a new connection succeeds and receiver stores its address.
     */
    public void initBluetooth () {
        checkPermission();
        requestPermission();

        PrintUtil.setDefaultBluetoothDeviceAddress(getApplicationContext(), null);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        searchBleAdapter = new SearchBleAdapter(this, null);

        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dailog_bluetooth, null);
        builder.setContentView(layout);
        builder.setTitle("搜索蓝牙设备");
        builder.setContentView(layout);
        ListView listView = (ListView) layout.findViewById(R.id.bluetooth_list);
        listView.setAdapter(searchBleAdapter);
        // Taps on a listed device go to onItemClick in this class.
        listView.setOnItemClickListener(this);
        dialog = builder.create();
    }

    public void showBluetoolthDialog () {
        dialog.show();
    }

    /**
     * When Bluetooth is on, any running scan is cancelled and a fresh one started; otherwise the
     * system enable prompt opens, and onActivityResult starts the scan on RESULT_OK.
     */
    public void searchDeviceOrOpenBluetooth() {
        if (BtUtil.isOpen(bluetoothAdapter)) {
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            BtUtil.searchDevices(bluetoothAdapter);
        } else {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }

    private final static int REQUEST_CODE = 4;

    /**
     * Location permissions are requested along with Bluetooth because newer Android versions
     * deliver scan results only when location access is granted.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH};

    /**
     * Holds permissions found not granted; checkPermission fills it and requestPermission asks for
     * them all in one request.
     */
    ArrayList<String> per = new ArrayList<>();

    private void checkPermission() {
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm)
                    != PackageManager.PERMISSION_GRANTED) {
                per.add(perm);
            }
        }
    }

    private void requestPermission() {
        // No request is made when every permission is already granted.
        if (per.size() > 0) {
            String[] strings = new String[per.size()];
            ActivityCompat.requestPermissions(this, per.toArray(strings), REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT://蓝牙是否开启
                if (resultCode == RESULT_OK) {
                    BtUtil.searchDevices(bluetoothAdapter);
                } else {
                    Toast.makeText(this, R.string.bluetooth_is_not_enabled, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Routes system discovery, adapter-state and bond broadcasts to the BtInterface methods; in
     * this class only btFoundDevice acts, and the rest are empty hooks for subclasses.
     */
    protected BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            // Null intents and empty actions are dropped before dispatch.
            if (data == null) {
                return;
            }
            String action = data.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                // 开始搜索
                btStartDiscovery(data);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // 结束搜索
                btFinishDiscovery(data);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // 蓝牙状态变化
                btStatusChanged(data);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // 找到新的设备
                btFoundDevice(data);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 配对状态变化
                btBondStatusChange(data);
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                // 配对请求
                btPairingRequest(data);
            }
        }
    };

    @Override
    public void btStartDiscovery(Intent data) {

    }

    @Override
    public void btFinishDiscovery(Intent data) {

    }

    @Override
    public void btStatusChanged(Intent data) {

    }

    /**
     * Empty hook that subclasses override to print a list of orders.
     */
    public void onPrint (List<LogisticsOrderInfo> orderInfos) {}
    /**
     * Slot in the DeviceConnFactoryManager array used for this screen's printer; it is 0 unless a
     * subclass changes it, and connect, close and the broadcast handling all index with it.
     */
    public int id = 0;

    /**
     * Handles printer connection-state and read-completion broadcasts coming from
     * DeviceConnFactoryManager.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case DeviceConnFactoryManager.ACTION_CONN_STATE:
                    int state = intent.getIntExtra(DeviceConnFactoryManager.STATE, -1);
                    int deviceId = intent.getIntExtra(DeviceConnFactoryManager.DEVICE_ID, -1);
                    // 连接状态：144 断开，288 连接中，576 连接失败，1152 已连接
                    switch (state) {
                        case DeviceConnFactoryManager.CONN_STATE_DISCONNECT:
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTING:

                            break;
                        case DeviceConnFactoryManager.CONN_STATE_CONNECTED:
                            // On connect, the MAC of the manager in slot id becomes the saved
                            // default printer, the list is refreshed and the device dialog closed;
                            // the user then taps print again.
                            String address = DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getMacAddress();
                            PrintUtil.setDefaultBluetoothDeviceAddress(getApplicationContext(), address);
                            searchBleAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                            showToast("蓝牙链接成功,请再次点击打印。");
                            break;
                        case DeviceConnFactoryManager.CONN_STATE_FAILED:
                            showToast(getString(R.string.str_conn_fail));
                            break;
                        default:
                            break;
                    }
                    break;
                case DeviceConnFactoryManager.ACTION_QUERY_PRINTER_STATE:
                    break;
                case DeviceConnFactoryManager.ACTION_READ_DATA_END:
                    // Each order handed back after printing is unbundled from the manager and
                    // reported to the server as printed, with one toast per order; a missing list
                    // ends the handler.
                    ArrayList<LogisticsOrderInfo> retrunList = intent.getParcelableArrayListExtra(DeviceConnFactoryManager.BUNDLE_DATA);
                    if (retrunList == null) return;
                    for (int i = 0; i < retrunList.size(); i++) {
                        showToast("打印完成。");
                        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].unbundleData(retrunList.get(i));
                        updatePrintStatus(String.valueOf(retrunList.get(i).getExpress_order_id()));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends print status "yes" for the order and shows the server's message; a success with null
     * data shows nothing.
     */
    private void updatePrintStatus(String order_id) {
        OrderRequest.updatePrintStatus(order_id, "yes", new SPSuccessListener() {
            @Override
            public void onRespone(String resonse, Object data) {
                if (data == null) {
                    return;
                }
                showToast(resonse);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String resonse, int statusCode) {
                showToast(resonse);
            }
        });
    }



    /**
     * Unpairs every bonded device by calling the hidden removeBond method through reflection; a
     * device that fails is logged and the loop continues. Does nothing before initBluetooth has
     * set the adapter.
     */
    public void removePairDevice() {
        if (bluetoothAdapter != null) {
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                Method method;
                try {
                    method = device.getClass().getMethod("removeBond", (Class[]) null);
                    method.invoke(device, (Object[]) null);
                } catch (Exception e) {
                    Log.e("mate", String.valueOf(e.getMessage()));
                }
            }
        }
    }
    /**
     * Registered here and removed in onStop, so the pairs stay balanced and callbacks only reach a
     * visible activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DeviceConnFactoryManager.ACTION_CONN_STATE);
        filter.addAction(DeviceConnFactoryManager.ACTION_READ_DATA_END);
        registerReceiver(receiver, filter);
        BtUtil.registerBluetoothReceiver(mBtReceiver, this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any scan still running is stopped when the screen leaves view.
        BtUtil.cancelDiscovery(bluetoothAdapter);
        BtUtil.unregisterBluetoothReceiver(mBtReceiver, this);
        unregisterReceiver(receiver);
    }

    @Override
    public void btBondStatusChange(Intent data) {

    }

    @Override
    public void btPairingRequest(Intent data) {

    }

    @Override
    public void btFoundDevice(Intent data) {
        // Only found devices whose Bluetooth device class equals 1664 are added to the list; all
        // others from the scan are ignored.
        BluetoothDevice device = data.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bluetoothAdapter == null) return;
        if (device != null && device.getBluetoothClass() != null && device.getBluetoothClass().getDeviceClass() == 1664) {
            searchBleAdapter.addDevices(device);
        }
    }

    /**
     * Assigned on the first list tap; holds the pool that runs the blocking port open off the UI
     * thread.
     */
    public ThreadPool threadPool;
    /**
     * Connects to the tapped device. The scan is stopped and any open port in slot id is closed. A
     * Bluetooth manager for slot id is built with the device's MAC, and openPort runs on a pool
     * thread. The outcome returns through receiver as a connection-state broadcast.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (null == searchBleAdapter) return;
            BluetoothDevice bluetoothDevice = searchBleAdapter.getItem(position);
            if (bluetoothDevice == null) return;
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            closeport();
            String address = bluetoothDevice.getAddress();
            new DeviceConnFactoryManager.Build()
                    .setId(this.id)
                    //设置连接方式
                    .setConnMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                    //设置连接的蓝牙mac地址
                    .setMacAddress(address)
                    .build();
            threadPool = ThreadPool.getInstantiation();
            threadPool.addTask(new Runnable() {
                @Override
                public void run() {
                    DeviceConnFactoryManager.getDeviceConnFactoryManagers()[BaseActivity.this.id].openPort();
                }
            });

    }

    /**
     * If slot id has an open port, its reader is cancelled and the port closed, then mPort is
     * cleared so the next connect starts fresh.
     */
    private void closeport(){
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[this.id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[this.id].mPort != null) {
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[this.id].reader.cancel();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[this.id].mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManagers()[this.id].mPort = null;
        }
    }
}
