/*
 * Home screen of the courier app. It builds a grid of feature tiles, shows today's pickup counts
 * and sends taps to the order, pricing, statistics, account and scan screens, most of which first
 * pass checkApplyStatus() and return early when it fails. gotoQC stores a flag in mFlag and opens
 * the scanner. The scan result comes back through onActivityResult with request code 110, and
 * getOrderInfo fetches the order: flag 0 opens the pricing screen, flag 1 hands the order to
 * onPrint. onPrint queues one thread-pool task per order, and each task builds a CPCL label in
 * sendYTCpclLabel and sends it to the connected printer.
 */
package com.evderen.huimei.logistics;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gprinter.command.CpclCommand;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.activity.expressstreet.ApplyStep1Activity;
import com.evderen.huimei.logistics.activity.expressstreet.CustomerManageActivity;
import com.evderen.huimei.logistics.activity.expressstreet.StaffManageActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsEditePriceActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsLuJiaActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListInterceptActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsOrderListPrintActivity;
import com.evderen.huimei.logistics.activity.print.SendCodeNumActivity;
import com.evderen.huimei.logistics.activity.user.MineActivity;
import com.evderen.huimei.logistics.activity.user.TongJiListActivity;
import com.evderen.huimei.logistics.adapter.SubjectAdapter;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.order.OrderRequest;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.model.SPAppData;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.model.Subject;
import com.evderen.huimei.logistics.model.TongJiModel;
import com.evderen.huimei.logistics.utils.CameraSoundUtil;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.JumpPermissionManagement;
import com.evderen.huimei.logistics.utils.SPDialogUtils;
import com.evderen.huimei.logistics.utils.SPUtils;
import com.evderen.huimei.logistics.utils.TextFilterUtils;
import com.evderen.huimei.logistics.utils.UpdateAppUtil;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;
import com.evderen.huimei.logistics.utils.printutil.PrinterCommand;
import com.evderen.huimei.logistics.utils.printutil.ThreadPool;
import com.evderen.huimei.logistics.utils.statustool.StatusBarUtil;
import com.evderen.huimei.logistics.widget.MyGridView;
import com.evderen.huimei.logistics.widget.UpdateDialog;
import com.evderen.huimei.logistics.zxing.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The toast, loading-toast, sound, thread-pool and Bluetooth helpers called below are inherited
 * rather than declared here. A static mInstance exposes the live activity to other code between
 * onCreate and onDestroy.
 */
public class MainActivity extends BaseActivity {
    /**
     * The name arrays and the icon arrays are matched by index, and the switches in
     * onShortSubjectClick/onFullSubjectClick are keyed on the same positions. Reordering or
     * inserting an entry here means changing the matching icon array and switch too.
     */
    private String[] fullSubjects = {"揽件", "录价", "改价", "数据统计", "我的订单", "订单拦截", "个人中心", "账号管理", "扫描打印"};
    /**
     * Same as fullSubjects but without 账号管理; it is used when apply status is -1. Entries after
     * index 6 shift down by one, so 扫描打印 is index 7 here and index 8 in the full list.
     */
    private String[] shortSubjects = {"揽件", "录价", "改价", "数据统计", "我的订单", "订单拦截", "个人中心", "扫描打印"};
    private int[] fullSubjectIcons = {R.drawable.home_icon_lanjian, R.drawable.home_icon_lujia, R.drawable.home_icon_gaijia, R.drawable.home_icon_tongji, R.drawable.home_icon_myorder, R.drawable.home_icon_intercept, R.drawable.home_icon_geren, R.drawable.home_icon_staff, R.drawable.home_icon_scan_print};
    private int[] shortSubjectIcons = {R.drawable.home_icon_lanjian, R.drawable.home_icon_lujia, R.drawable.home_icon_gaijia, R.drawable.home_icon_tongji, R.drawable.home_icon_myorder, R.drawable.home_icon_intercept, R.drawable.home_icon_geren, R.drawable.home_icon_scan_print};

    private SubjectAdapter mSubjectAdapter;

    private ImageView qc_iv;

    /**
     * Captured once in initVIew. setItemOnClick reads apply status from this same object, so the
     * click mapping stays aligned with the grid that was built from it.
     */
    private SPUser user;
    /**
     * Assigned in onCreate and cleared in onDestroy, so getmInstance returns null before creation
     * and after destruction.
     */
    private static MainActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        initVIew();
        mInstance = this;
        checkVersion();
        // When the launching intent carries isFromRegister=true, the application form is opened on
        // top of this screen, which stays underneath in the back stack.
        boolean isRegister = getIntent().getBooleanExtra("isFromRegister", false);
        if (isRegister) {
            showToast("请完善入驻资料");
            Intent intent = new Intent(this, ApplyStep1Activity.class);
            startActivity(intent);
        }
        //启动时检查相机和定位权限.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions are requested together, with request code 101, as soon as either
            // one is found missing. The return stops the loop so the request is made only once.
            String[] perms = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION};
            for (String perm : perms) {
                int checkPermission = checkSelfPermission(perm);
                if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(perms, 101);
                    return;
                }
            }
        }
    }

    private void initVIew() {
        MyGridView subjectGrid = (MyGridView) findViewById(R.id.main_subject);
        List<Subject> subjectList = new ArrayList<>();
        user = MyApplication.getInstance().getLoginUser();
        // An apply status of -1 selects the eight-entry short menu, which has no 账号管理. Any other
        // value, including 0, selects the nine-entry full menu.
        if (user.getApply_status() == -1) {
            for (int i = 0; i < shortSubjects.length; i++) {
                Subject mSubject = new Subject();
                mSubject.setName(shortSubjects[i]);
                mSubject.setIcon(shortSubjectIcons[i]);
                subjectList.add(mSubject);
            }
        } else {
            for (int i = 0; i < fullSubjects.length; i++) {
                Subject mSubject = new Subject();
                mSubject.setName(fullSubjects[i]);
                mSubject.setIcon(fullSubjectIcons[i]);
                subjectList.add(mSubject);
            }
        }
        mSubjectAdapter = new SubjectAdapter(this, subjectList);
        subjectGrid.setAdapter(mSubjectAdapter);
        subjectGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                setItemOnClick(position);
            }
        });

        SimpleDraweeView user_icon = (SimpleDraweeView) findViewById(R.id.user_icon);
        TextView user_tv = (TextView) findViewById(R.id.user_tv);
        // Fresco loads the bundled default avatar through a local-resource URI whose path is the
        // drawable's resource id written as a decimal string.
        user_icon.setImageURI(new Uri.Builder().scheme(UriUtil.LOCAL_RESOURCE_SCHEME).path(String.valueOf(R.drawable.user_default)).build());
        user_tv.setText(user.getLoginname());

        qc_iv = (ImageView) findViewById(R.id.qc_iv);
        qc_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag 0 marks a normal pickup scan, whose order later opens in the pricing screen
                // through getOrderInfo.
                gotoQC(0);
            }
        });
        findViewById(R.id.send_code_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoQCMangae();
            }
        });
    }

    private void setItemOnClick(int position) {
        // onShortSubjectClick follows the shortSubjects order and onFullSubjectClick follows the
        // fullSubjects order. Keep each paired with the list chosen in initVIew.
        if (user.getApply_status() == -1) {
            onShortSubjectClick(position);
        } else {
            onFullSubjectClick(position);
        }
    }

    /**
     * Any position above 7 falls to the default case and does nothing.
     */
    private void onShortSubjectClick(int position) {
        switch (position) {
            case 0:
                // "揽件";
                gotoTake();
                break;
            case 1:
                // "录价";
                gotoCountPrice();
                break;
            case 2:
                // "改价";
                gotoChangePrice();
                break;
            case 3:
                // "数据统计";
                gotoTongJi();
                break;
            case 4:
                // "我的订单";
                gotoPrint();
                break;
            case 5:
                // "订单拦截";
                goInterceptOrderList();
                break;
            case 6:
                // "个人中心";
                gotoMine();
                break;
            case 7:
                // "扫描打印";
                gotoScanPrint();
                break;
            default:
                break;
        }
    }

    /**
     * Index 7 here is 账号管理, which opens StaffManageActivity, and 扫描打印 moves to index 8.
     */
    private void onFullSubjectClick(int position) {
        switch (position) {
            case 0:
                // "揽件";
                gotoTake();
                break;
            case 1:
                // "录价";
                gotoCountPrice();
                break;
            case 2:
                // "改价";
                gotoChangePrice();
                break;
            case 3:
                // "数据统计";
                gotoTongJi();
                break;
            case 4:
                // "我的订单";
                gotoPrint();
                break;
            case 5:
                // "订单拦截";
                goInterceptOrderList();
                break;
            case 6:
                // "个人中心";
                gotoMine();
                break;
            case 7:
                // "账号管理";
                gotoStaffMangae();
                break;
            case 8:
                // "扫描打印";
                gotoScanPrint();
                break;
            default:
                break;
        }
    }

    private void getUserInfo() {
        // Called on every onResume. A null payload leaves the stored user as it was, and a failure
        // only shows the server message.
        UserRequest.getUserInfo(new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object o) {
                if (null == o) {
                    return;
                }
                // Only the application-wide user is refreshed, so this screen's menu is not rebuilt.
                MyApplication.getInstance().setLoginUser((SPUser) o);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int errorCode) {
                showToast(s);
            }
        });
    }

    private void getTongJi() {
        // Asks for the "system" statistics with both remaining filters null and writes the
        // wait-pickup and picked-up counts into the two header views. A null payload keeps the
        // previous numbers on screen.
        UserRequest.orderTongJi("system", null, null, new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object o) {
                if (null == o) {
                    return;
                }
                TongJiModel model = (TongJiModel) o;
                TextView today_wait_lan_count = (TextView) findViewById(R.id.today_wait_lan_count);
                TextView today_lan_count = (TextView) findViewById(R.id.today_lan_count);
                // Concatenating with "" turns getNumber's result into text, whatever type it
                // returns.
                today_wait_lan_count.setText("" + TextFilterUtils.getNumber(model.getWait_lan()));
                today_lan_count.setText("" + TextFilterUtils.getNumber(model.getIs_lan()));
            }
        }, new SPFailuredListener(this) {
            @Override
            public void onRespone(String s, int errorCode) {
                showToast(s);
            }
        });
    }

    /**
     * The type extra tells the shared LogisticsEditePriceActivity which mode to run: countprice
     * here, changeprice in gotoChangePrice and take in gotoTake.
     */
    public void gotoCountPrice() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, LogisticsEditePriceActivity.class);
        intent.putExtra("type", "countprice");
        startActivity(intent);
    }

    public void gotoChangePrice() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, LogisticsEditePriceActivity.class);
        intent.putExtra("type", "changeprice");
        startActivity(intent);
    }

    public void gotoTake() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, LogisticsEditePriceActivity.class);
        intent.putExtra("type", "take");
        startActivity(intent);
    }

    public void gotoMine() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, MineActivity.class);
        startActivity(intent);
    }

    public void gotoTongJi() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, TongJiListActivity.class);
        intent.putExtra("title", "数据统计");
        startActivity(intent);
    }

    /**
     * The 我的订单 tile lands here, opening the printable order list rather than a separate order
     * screen.
     */
    public void gotoPrint() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, LogisticsOrderListPrintActivity.class);
        startActivity(intent);
    }

    public void gotoStaffMangae() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, StaffManageActivity.class);
        startActivity(intent);
    }

    /**
     * The View parameter gives this method the signature Android requires for handlers named in a
     * layout's android:onClick attribute.
     */
    public void gotoCustomerManage(View v) {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, CustomerManageActivity.class);
        startActivity(intent);
    }

    public void gotoAccountMangae(View v) {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, TongJiListActivity.class);
        intent.putExtra("title", "数据统计");
        startActivity(intent);
    }

    public void gotoQCMangae() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, SendCodeNumActivity.class);
        startActivity(intent);
    }

    public void goInterceptOrderList() {
        if (!checkApplyStatus()) {
            return;
        }
        Intent intent = new Intent(this, LogisticsOrderListInterceptActivity.class);
        startActivity(intent);
    }

    /**
     * 跳转到扫描打印界面
     */
    private void gotoScanPrint() {
        if (!checkApplyStatus()) {
            return;
        }
        // Drops the call when SPUtils.isMoreClick() returns true, before any Bluetooth or
        // permission work starts.
        if (SPUtils.isMoreClick()) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // 检查设备上是否支持蓝牙
        if (bluetoothManager.getAdapter() == null) {
            showToast("设备不支持蓝牙");
            return;
        }
        // From Android 6.0, Bluetooth device discovery needs a location permission. Without coarse
        // location the user is sent to settings and no search starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                showToast("需要开启位置权限");
                JumpPermissionManagement.GoToSetting(this);
                return;
            }
        // If the printer slot already reports a connection, scanning starts at once with flag 1.
        // Otherwise Bluetooth is initialised, a search or enable step runs, and the device dialog
        // is shown instead of the scanner.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            gotoQC(1);
        } else {
            initBluetooth();
            searchDeviceOrOpenBluetooth();
            showBluetoolthDialog();
        }
    }

    /**
     * Holds the flag across the scanner round trip, because the result intent does not carry it.
     * onActivityResult passes it on to getOrderInfo, and a second gotoQC call before a result
     * arrives overwrites it.
     */
    private int mFlag;

    /**
     * @param flag 0是正常揽件，1是扫描打印
     */
    public void gotoQC(int flag) {
        if (!checkApplyStatus()) {
            return;
        }

        mFlag = flag;
        // When the camera check fails, the user is sent to the app's permission settings and no
        // scanner opens.
        if (!CameraSoundUtil.isCameraCanUse()) {
            showToast("请开启相机权限后再试");
            JumpPermissionManagement.GoToSetting(this);
        } else {
            Intent intent = new Intent(this, MipcaActivityCapture.class);
            // Request code 110 is the value onActivityResult matches to recognise a scan result.
            startActivityForResult(intent, 110);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent ends handling before the result code is checked. Only RESULT_OK with
        // request 110 and a non-null scan string goes on to the order lookup.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {//请求成功
            if (requestCode == 110) {
                String scanResult = data.getStringExtra(MipcaActivityCapture.KEY_RESULT_STRING);
                if (null != scanResult) {
                    getOrderInfo(scanResult, mFlag);
                }
            }
        }
    }

    public static MainActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs each time this screen returns to the foreground, so the header counts and the
        // stored login user are refreshed after any sub-screen closes.
        getTongJi();
        getUserInfo();
    }

    private boolean mBackPressedOnce;

    @Override
    public void onBackPressed() {
        // Two-press exit. The first press arms mBackPressedOnce and schedules its reset 2000 ms
        // later; a second press inside that window finishes the activity and tears down printing.
        if (!mBackPressedOnce) {
            mBackPressedOnce = true;
            SPDialogUtils.showToast(this, "再按一次退出");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBackPressedOnce = false;
                }
            }, 2000);// 2秒内不按，取消退出
        } else {
            finish();
            // Printer ports, the print thread pool and the paired device are released only on this
            // explicit exit path. onDestroy clears the handler and the instance but none of these.
            DeviceConnFactoryManager.closeAllPort();
            if (threadPool != null) {
                threadPool.stopThreadPool();
            }

            removePairDevice();//移除设备

        }
    }

    /**
     * Created by the field initializer on the main thread, so it posts to the main looper.
     * onDestroy removes pending callbacks, such as the back-press reset, and then nulls it.
     */
    private Handler handler = new Handler();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        mInstance = null;
    }

    private void checkVersion() {
        try {
            // Sends this package's versionName to the update endpoint. An isNew of 1 shows the
            // dialog, and mustupdate equal to "1" in any letter case marks it as forced. Other
            // isNew values show nothing, and failures are ignored without a message.
            UserRequest.getUpdateInfo(getPackageManager().getPackageInfo("com.evderen.huimei.logistics", 0).versionName, new SPSuccessListener() {
                @Override
                public void onRespone(String s, Object o) {
                    final SPAppData appData = (SPAppData) o;

                    if (appData.getIsNew() == 1) {
                        boolean mustUpdate = appData.getMustupdate().equalsIgnoreCase("1");
                        showUpdataDialog(mustUpdate, appData);
                    }
                }
            }, new SPFailuredListener() {
                @Override
                public void onRespone(String s, int errorCode) {
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // Only reached if the hard-coded package name is not installed; the version check is
            // then skipped.
            e.printStackTrace();
        }
    }

    private void isNeedUpdate(final SPAppData appData) {
        UserRequest.isNeedUpdate(new SPSuccessListener() {
            @Override
            public void onRespone(String s, Object o) {
                showUpdataDialog((Boolean) o, appData);
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String s, int errorCode) {
            }
        });
    }

    /*********************************更新app**********************************/
    public void showUpdataDialog(boolean isUpdate, final SPAppData appData) {
        UpdateDialog.Builder builder = new UpdateDialog.Builder(this);
        builder.setMessage(appData);
        builder.isNeedUpdate(isUpdate);
        // The dialog is held in a final local so the button listeners below can dismiss it.
        final UpdateDialog dialog = builder.create();

        builder.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        builder.setDownloadOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the download from appData's URL, then closes the dialog.
                UpdateAppUtil updateAppUtil = new UpdateAppUtil();
                updateAppUtil.downLoadApk(MainActivity.this, appData.getUrl());
                dialog.dismiss();
            }
        });
        // Touching outside cannot close the dialog, so only the cancel and download buttons
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void goTodayWaitOrderList(final View v) {
        if (!checkApplyStatus()) {
            return;
        }

        Intent intent = new Intent(this, LogisticsCategoryOrderListActivity.class);
        // posi is the value LogisticsCategoryOrderListActivity receives: 3 here and 1 in
        // goLanJianOrderList.
        intent.putExtra("posi", 3);
        intent.putExtra("title", "今日已揽件");

        // The current-time text is joined with fixed start-of-day and end-of-day clock parts and
        // parsed with the yyyy.MM.dd HH.mm.ss pattern, so it must be a dotted year.month.day
        // string. The two converted values bound the list to today, from 00.00.00 to 23.59.59.
        String currentTime = DateTimeTranslaterUtils.getCurrentTime();
        String start_time = DateTimeTranslaterUtils.date2Time(currentTime + " 00.00.00", "yyyy.MM.dd HH.mm.ss");
        String end_time = DateTimeTranslaterUtils.date2Time(currentTime + " 23.59.59", "yyyy.MM.dd HH.mm.ss");
        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);

        startActivity(intent);
    }

    public void goLanJianOrderList(final View v) {
        if (!checkApplyStatus()) {
            return;
        }

        Intent intent = new Intent(this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("posi", 1);
        intent.putExtra("title", "待揽件");
        startActivity(intent);
    }

    private void getOrderInfo(String scanResult, final int flag) {
        String order_id = "";
        String yt_order_no = "";
        String qt_order_no = "";
        // Exactly one identifier is filled and the other two stay empty strings. An order SN takes
        // priority, then an "HM" prefix means qt_order_no, and anything else becomes yt_order_no.
        // For example, "HM12345" that isOrderSN rejects goes to qt_order_no.
        if (SPUtils.isOrderSN(scanResult)) {
            order_id = scanResult;
        } else if (scanResult.startsWith("HM")) {
            qt_order_no = scanResult;
        } else {
            yt_order_no = scanResult;
        }

        // The loading toast is hidden at the start of both callbacks, including the case where the
        // payload is null.
        showLoadingSmallToast();
        OrderRequest.getOrderInfo("", order_id, yt_order_no, qt_order_no,
                new SPSuccessListener() {
                    @Override
                    public void onRespone(String s, Object o) {
                        hideLoadingSmallToast();
                        if (null == o) {
                            return;
                        }
                        LogisticsOrderInfo orderInfo = (LogisticsOrderInfo) o;
                        if (flag == 0) {
                            // Accepts state 1 or 2, or state 3 only when is_edit is "no". For
                            // example, state 3 with is_edit "yes" is rejected with the
                            // already-changed-price message, and any other state, such as 4, gets
                            // the cancelled message.
                            if (orderInfo.getOrder_state() != 1 && orderInfo.getOrder_state() != 2 && (orderInfo.getOrder_state() != 3 || !orderInfo.getIs_edit().equals("no"))) {
                                soundUtil.playErrorSound();
                                showToast(orderInfo.getOrder_state() == 3 ? "该订单已改价，不能再操作此订单" : "该订单已取消，不能再操作此订单");
                                return;
                            }
                            soundUtil.playSound();
                            // A state 3 order that reaches this line may still be repriced, so
                            // LogisticsLuJiaActivity opens in change-price mode. States 1 and 2
                            // pass false.
                            boolean isChangePrice = orderInfo.getOrder_state() == 3;
                            Intent intent = new Intent(MainActivity.this, LogisticsLuJiaActivity.class);
                            intent.putExtra("orderInfo", orderInfo);
                            intent.putExtra("isChangePrice", isChangePrice);
                            startActivity(intent);
                        } else if (flag == 1) {
                            soundUtil.playSound();
                            // Scan-print path: the single order is wrapped in a list so it goes
                            // through the same onPrint used for batches.
                            ArrayList<LogisticsOrderInfo> orderInfos = new ArrayList<>();
                            orderInfos.add(orderInfo);
                            onPrint(orderInfos);
                        }
                    }
                },
                new SPFailuredListener() {
                    @Override
                    public void onRespone(String s, int errorCode) {
                        soundUtil.playErrorSound();
                        hideLoadingSmallToast();
                        showToast(s);
                    }
                });
    }

    @Override
    public void onPrint(final List<LogisticsOrderInfo> orderInfos) {
        // The connection is checked once here to choose between queueing and the cannot-print
        // message. Nothing is queued when the slot is empty or disconnected.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null &&
                DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            threadPool = ThreadPool.getInstantiation();
            for (int i = 0; i < orderInfos.size(); i++) {
                // Copies the loop index because the anonymous Runnable can only capture
                // effectively final locals.
                final int finalI = i;
                threadPool.addTask(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again inside each task because the printer can disconnect before
                        // a queued task runs. A task prints only when the current command set is
                        // neither ESC nor TSC; otherwise it ends without any message.
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null
                                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()
                                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() != PrinterCommand.ESC
                                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() != PrinterCommand.TSC) {
                            //圆通打印
                            sendYTCpclLabel(orderInfos.get(finalI));
                        }
                    }
                });
            }
        } else {
            showToast(getString(R.string.str_cann_printer));
        }
    }

    public void sendYTCpclLabel(final LogisticsOrderInfo orderInfo) {
        // Builds one CPCL label and sends it at once through the printer slot, which the caller
        // has checked is connected. All text goes through addText180, so every string prints
        // rotated 180 degrees and its coordinates are given for that orientation.
        CpclCommand cpcl = new CpclCommand();
        cpcl.addInitializePrinter(1050, 1);
        // Four lines outline the label area up to y 1020, inside the 1050 passed to
        // addInitializePrinter.
        cpcl.addLine(5, 0, 575, 0, 1);
        cpcl.addLine(5, 0, 0, 1020, 1);
        cpcl.addLine(575, 0, 575, 1020, 1);
        cpcl.addLine(5, 1020, 580, 1020, 1);

        String sendAddr = orderInfo.getSendProvince() + orderInfo.getSendCity() + orderInfo.getSendArea() + orderInfo.getSendAddr();
        String recAddr = orderInfo.getRecProvince() + orderInfo.getRecCity() + orderInfo.getRecArea() + orderInfo.getRecAddr();
        String sendAddr1 = null;
        String sendAddr2 = null;
        // Addresses longer than 20 characters are split at index 20. For example, a 27-character
        // address gives a 20-character first part and a 7-character rest, printed as two lines. At
        // 20 characters or fewer both parts stay null and the whole string prints on one line.
        if (sendAddr.length() > 20) {
            sendAddr1 = sendAddr.substring(0, 20);
            sendAddr2 = sendAddr.substring(20);
        }

        String recAddr1 = null;
        String recAddr2 = null;
        if (recAddr.length() > 20) {
            recAddr1 = recAddr.substring(0, 20);
            recAddr2 = recAddr.substring(20);
        }

        String shortAddress = orderInfo.getYt_shortAddress();
        if (!TextUtils.isEmpty(shortAddress)) {
            if (shortAddress.length() > 6) {
                String[] shortAddressArr = shortAddress.split("-");
                shortAddress = shortAddressArr.length > 1 ? shortAddressArr[1] : shortAddress;
            } else {
                shortAddress = shortAddress.substring(Math.min(3, shortAddress.length()));
            }
        }
        String recMobile = orderInfo.getRecMobile();
        // Keeps the last four characters of the recipient mobile, so one ending in 5678 gives
        // 5678. It prints small after 已验视 and again at magnification 3 in the top block.
        String recMobile4 = recMobile.substring(recMobile.length() - 4, recMobile.length());
        //左上角收件人
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        // Magnification is set before each block because a SETMAG value stays in force for all
        // later text in the same label.
        cpcl.addSetmag(0, 0);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 160, "邮码：");
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 190, "备注： 档口号 " + orderInfo.getStore_code());
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 40, "已验视" + recMobile4);

        cpcl.addSetmag(3, 3);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 200, 160, recMobile4);
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(0, 0);
        // When the jijian code is null or empty, the order number prints in the same spot instead.
        if (TextUtils.isEmpty(orderInfo.getJijian_code())) {
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 130, "订单号:" + orderInfo.getOrderNum());
        } else {
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 130, "寄件码：" + orderInfo.getJijian_code());
        }
        // Horizontal rules at y 200, 370, 490, 620, 790 and 920 divide the label into the top
        // info, signing, sender, recipient, barcode and St_bigWord sections.
        cpcl.addLine(0, 200, 580, 200, 1);

        //签收栏
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(1, 1);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 200, 230, "签收栏");
        cpcl.addSetmag(1, 1);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 280, 260, orderInfo.getExpress_num());
        //Code128条码
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        // The express number appears as text, as this small Code128 barcode and as the QR code
        // beside it. A larger Code128 copy follows at y 660.
        cpcl.addBarcode(CpclCommand.COMMAND.BARCODE, CpclCommand.CPCLBARCODETYPE.CODE128, 1, CpclCommand.BARCODERATIO.Point2, 60, 20, 270, orderInfo.getExpress_num());
        //二维码
        cpcl.addBQrcode(400, 240, 3, 5, orderInfo.getExpress_num());

        cpcl.addLine(0, 370, 570, 370, 1);

        cpcl.addSetmag(0, 0);
        //寄件人
        if (sendAddr.length() > 20) {
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 480, 410, sendAddr2);
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 440, sendAddr1);
        } else {
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 440, sendAddr);
        }
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(1, 1);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 470, orderInfo.getSendName() + " " + orderInfo.getSendMobile());
        cpcl.addSetmag(2, 2);
        // The single 寄 character at magnification 2 marks the sender block, as 收 marks the
        // recipient block below.
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 460, "寄");

        cpcl.addLine(0, 490, 570, 490, 1);

        //接收人
        cpcl.addSetmag(0, 0);
        if (recAddr.length() > 20) {
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 545, recAddr2);
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 575, recAddr1);
        } else {
            cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 575, recAddr);
        }
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(1, 1);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 500, 600, orderInfo.getRecName() + " " + orderInfo.getRecMobile());
        cpcl.addSetmag(2, 2);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 570, 580, "收");

        //条形码
        cpcl.addLine(0, 620, 580, 620, 1);
        cpcl.addSetmag(0, 0);
        cpcl.addJustification(CpclCommand.ALIGNMENT.CENTER);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 300, 650, orderInfo.getExpress_num());
        cpcl.addJustification(CpclCommand.ALIGNMENT.CENTER);
        cpcl.addBarcode(CpclCommand.COMMAND.BARCODE, CpclCommand.CPCLBARCODETYPE.CODE128, 2, CpclCommand.BARCODERATIO.Point2, 120, 0, 660, orderInfo.getExpress_num());
        cpcl.addLine(0, 790, 580, 790, 1);
        cpcl.addJustification(CpclCommand.ALIGNMENT.LEFT);
        cpcl.addSetmag(3, 3);
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 550, 890, orderInfo.getSt_bigWord());
        cpcl.addSetmag(0, 0);
        cpcl.addLine(0, 920, 1280, 920, 1);

        cpcl.addJustification(CpclCommand.ALIGNMENT.RIGHT);
        cpcl.addSetmag(0, 0);
        // create_time is formatted as yyyy-MM-dd HH:mm:ss and printed in the bottom strip under
        // the 920 rule.
        String time = DateTimeTranslaterUtils.time2Date(orderInfo.getCreate_time(), "yyyy-MM-dd HH:mm:ss");
        cpcl.addText180(CpclCommand.TEXT_FONT.FONT_10, 150, 960, time);
        cpcl.addPrint();

        // getCommand returns the bytes built up by every add call above, ending with the print
        // command from addPrint.
        Vector<Byte> datas = cpcl.getCommand();
        // The order is passed to bundleData on the same printer slot just before the label bytes
        // are sent to it.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].bundleData(orderInfo);
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }
}
