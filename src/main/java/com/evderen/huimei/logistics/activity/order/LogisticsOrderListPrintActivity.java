/*
 * Shows logistics orders in four tabbed pages with a search box, and prints orders as CPCL
 * shipping labels on a connected printer. The ViewPager and the MagicIndicator tab strip are kept
 * in sync, and every tab switch, search submission, focus change or text edit calls the adapter's
 * updateData with the current page index and the search text. The field posi holds the selected
 * tab and is shared by the page listener, the tab clicks and the broadcast receiver. The receiver
 * is registered only between onStart and onStop, and a completed read broadcast with items
 * refreshes the current tab. onPrint queues one task per order, and each task builds and sends a
 * label through sendYTCpclLabel.
 */
package com.evderen.huimei.logistics.activity.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gprinter.command.CpclCommand;
import com.gprinter.command.CpclCommand.ALIGNMENT;
import com.gprinter.command.CpclCommand.BARCODERATIO;
import com.gprinter.command.CpclCommand.COMMAND;
import com.gprinter.command.CpclCommand.CPCLBARCODETYPE;
import com.gprinter.command.CpclCommand.TEXT_FONT;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.adapter.LogisticsOrderListPrintTabAdapter;
import com.evderen.huimei.logistics.model.LogisticsOrderInfo;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.printutil.DeviceConnFactoryManager;
import com.evderen.huimei.logistics.utils.printutil.PrinterCommand;
import com.evderen.huimei.logistics.utils.printutil.ThreadPool;

import java.util.List;
import java.util.Vector;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class LogisticsOrderListPrintActivity extends BaseActivity  {

    private static String TAG = LogisticsOrderListPrintActivity.class.getSimpleName();

    String lastKeyword;

    private MagicIndicator mMagicIndicator;
    private RelativeLayout  rl_title_contain;
    private EditText mSearchEdit;
    private InputMethodManager imm;

    private LogisticsOrderListPrintTabAdapter fragPagerAdapter;

    /**
     * Index of the selected tab. It starts from the "posi" intent extra (0 when absent) and
     * changes on page selection or tab click. The broadcast receiver reads it to pick the page to
     * refresh.
     */
    private int             posi;
    private ViewPager viewpager;
    /**
     * Tab labels in page order. Their count sets the adapter's page count, the navigator's title
     * count and the offscreen page limit.
     */
    private String[] titles = {"未完成", "已完成", "已打印", "全部"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_print);

        // The index is passed straight to setCurrentItem in initView; ViewPager clamps an index
        // that is out of range.
        posi = getIntent().getIntExtra("posi",0);

        initView();

        // Fetched after initView, so dispatchTouchEvent checks imm for null before hiding the
        // keyboard.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

    }

    /**
     * 初始化view
     */
    private void initView() {

        viewpager = (ViewPager) findViewById(R.id.viewpage);

        mMagicIndicator = ((MagicIndicator) findViewById(R.id.magic_indicator));

        mSearchEdit = findViewById(R.id.et_orderList_search);
        rl_title_contain = findViewById(R.id.rl_title_contain);

        fragPagerAdapter = new LogisticsOrderListPrintTabAdapter(getSupportFragmentManager(), titles);
        viewpager.setAdapter(fragPagerAdapter);
        // With four pages and a limit of four, every page stays within range of any selected page,
        // so none is destroyed while the user switches tabs.
        viewpager.setOffscreenPageLimit(titles.length);   //设置缓存的界面数

        // The tab strip must exist before setCurrentItem so the indicator starts on the passed-in
        // tab.
        dealTitle();
        //默认选中传入的页
        viewpager.setCurrentItem(posi);

        // This listener is added after the initial setCurrentItem, so that first selection does
        // not call updateData from here.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                posi = position;
                // Reloads the newly selected page with the trimmed search text. The page shows the
                // current keyword even if it was typed on another tab.
                String searchKey = mSearchEdit.getText().toString().trim();

                fragPagerAdapter.updateData(position, searchKey);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v,
                                              int actionId, KeyEvent event) {

                    // Only a hardware Enter key-down runs the search. IME action buttons that
                    // arrive with a null event are ignored. Returning false leaves the default
                    // editor handling in place.
                    if (event!=null&&event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                        String searchKey = mSearchEdit.getText().toString().trim();
                        fragPagerAdapter.updateData(viewpager.getCurrentItem(), searchKey);
                    }
                    return false;
                }
            });

            // Runs on both gaining and losing focus. dispatchTouchEvent moves focus away when the
            // user taps outside the box, so that tap also reloads the current page.
            mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "OnFocusChangeListener.onFocusChange,focus=" + hasFocus);
                    String searchKey = mSearchEdit.getText().toString().trim();
                    fragPagerAdapter.updateData(viewpager.getCurrentItem(), searchKey);
                }
            });
            // Each character change also reloads the page, with untrimmed text (see mTextWatcher).
            mSearchEdit.addTextChangedListener(mTextWatcher);


    }

    @Override
    public void onStart() {
        super.onStart();
        //注册接收
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(DeviceConnFactoryManager.ACTION_READ_DATA_END);
        // Paired with unregisterReceiver in onStop. Read broadcasts sent while the activity is
        // stopped are not received.
        registerReceiver(receiver, mFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case DeviceConnFactoryManager.ACTION_READ_DATA_END:
                    List<? extends Parcelable> items = intent.getParcelableArrayListExtra(DeviceConnFactoryManager.BUNDLE_DATA);
                    boolean complete = intent.getBooleanExtra(DeviceConnFactoryManager.COMPLETE, false);

                    // Refreshes only when the read is marked complete and returned at least one
                    // item. It uses the one-argument updateData for the selected tab, which passes
                    // no search text.
                    if (complete && items.size() > 0) {
                        if (fragPagerAdapter == null) return;

                        fragPagerAdapter.updateData(posi);

                    }
                    break;
            }
        }
    };

    public void dealTitle(){
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode spreads the four titles evenly across the strip's width instead of making it
        // scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(titles[index]);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.fight_group_tab_pressed));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.huipin_tab_text));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets posi here as well as in onPageSelected, so the receiver sees the
                        // new tab even before the page change finishes.
                        posi = index;
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // 下划线使用固定宽度
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);

                // MODE_EXACTLY makes the underline this fixed 50dp wide under each title, whatever
                // the title's width.
                indicator.setLineWidth(UIUtil.dip2px(context, 50));

                indicator.setYOffset(UIUtil.dip2px(context, 0));

                indicator.setColors(getResources().getColor(R.color.huipin_tab_text));
                return indicator;
            }
        });

        mMagicIndicator.setNavigator(commonNavigator);

        // Links the indicator to the pager's scroll and selection callbacks, so swiping moves the
        // underline and the title colours.
        ViewPagerHelper.bind(mMagicIndicator,viewpager);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {//点击其他区域软键盘隐藏，输入框失焦
        // On each touch-down, if the focused EditText lies outside the touch point, the code hides
        // the keyboard and gives focus to the title container. Making the container focusable in
        // touch mode lets requestFocusFromTouch take focus away from the search box.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideInput(v, event)) {
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    rl_title_contain.setClickable(true);
                    rl_title_contain.setFocusable(true);
                    rl_title_contain.setFocusableInTouchMode(true);
                    rl_title_contain.requestFocusFromTouch();

                }
            }
            // Touch-down events are still passed on, so the tapped view gets its normal click.
            return super.dispatchTouchEvent(event);
        }


        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * bounds. The bounds come from window coordinates, like the event's. For example, a box at
     * left 20, top 100, 300 wide and 40 high spans x 20–320 and y 100–140: a touch at (150, 120)
     * returns false, and one at (150, 200) returns true. The comparisons are strict, so a touch
     * exactly on an edge counts as outside. A null or non-EditText view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //打印快递单
    @Override
    public void onPrint(List<LogisticsOrderInfo> datas){
        // Checks the printer in slot id up front and stops with a toast when it is missing or not
        // connected. No tasks are queued in that case.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] == null ||
                !DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getConnState()) {
            showToast(getString(R.string.str_cann_printer));
            return;
        }
        threadPool = ThreadPool.getInstantiation();
        for(int i = 0; i < datas.size(); i++){
            // Copied to a final-style local so the anonymous Runnable can capture this iteration's
            // index.
            int index = i;
            threadPool.addTask(new Runnable() {
                @Override
                public void run() {

                    // Checks the connection again inside the task, because it can drop between
                    // queuing and running. A label is sent only when the printer's command set is
                    // neither ESC nor TSC, which leaves CPCL.
                    if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id] != null && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id]
                            .getConnState()) {
                        if (DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() != PrinterCommand.ESC
                                && DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].getCurrentPrinterCommand() != PrinterCommand.TSC) {
                            sendYTCpclLabel(datas.get(index));
                        }
                    }

                }
            });
        }

    }

    /**
     * Builds one label in CPCL and sends it to the printer in slot id. The label has a frame, a
     * top block with the recipient phone suffix and an order or pickup code, a signature area with
     * the express number as text, a small barcode and a QR code, then sender and recipient blocks,
     * a large barcode, a large-print word and the creation time. All text uses addText180, so it
     * prints rotated 180 degrees.
     */
    public void sendYTCpclLabel(LogisticsOrderInfo item){
        CpclCommand cpcl = new CpclCommand();
        // The first argument, 1050, is larger than the 1020 y of the frame's bottom edge.
        cpcl.addInitializePrinter(1050, 1);
        cpcl.addLine(5, 0, 575, 0, 1);
        cpcl.addLine(5, 0, 0, 1020, 1);
        cpcl.addLine(575, 0, 575, 1020, 1);
        cpcl.addLine(5, 1020, 580, 1020, 1);
        String sendAddressFull = item.getSendProvince() + item.getSendCity() + item.getSendArea() + item.getSendAddr();
        String recAddressFull = item.getRecProvince() + item.getRecCity() + item.getRecArea() + item.getRecAddr();
        String sendAddress1 = null;
        String sendAddress2 = null;
        String recAddress1 = null;
        String recAddress2 = null;
        String shortAddress3 = "";
        // An address over 20 characters is split into its first 20 characters and the rest. A
        // 26-character address gives a 20-character first line and a 6-character second line.
        if(sendAddressFull.length()>20){
            sendAddress1 = sendAddressFull.substring(0,20);
            sendAddress2 = sendAddressFull.substring(20);
        }
        if(recAddressFull.length()>20){
            recAddress1 = recAddressFull.substring(0,20);
            recAddress2 = recAddressFull.substring(20);
        }

        String shortAddress = item.getYt_shortAddress();
        if(!TextUtils.isEmpty(shortAddress)){
            // Over 6 characters, the part after the first '-' is taken, or the whole value when it
            // has no '-'. Otherwise the first 3 characters are dropped: "ABCDEF" becomes "DEF",
            // and "AB" becomes "".
            if(shortAddress.length() > 6){
                String[] shortAddressArr = shortAddress.split("-");
                shortAddress3 = shortAddressArr.length > 1 ? shortAddressArr[1] : shortAddress;
            }else{
                shortAddress3 = shortAddress.substring(Math.min(3, shortAddress.length()));
            }
        }
        String phone = item.getRecMobile();
        // Keeps the last four characters of the recipient mobile number: "…1234" becomes "1234".
        // This requires a non-null number of at least four characters.
        String phone4 = phone.substring(phone.length()-4, phone.length());

        cpcl.addJustification(ALIGNMENT.LEFT);
        // addSetmag sets the scale for the text that follows until it is set again. That is why
        // the code resets it to 0,0 after each enlarged item.
        cpcl.addSetmag(0, 0);
        cpcl.addText180(TEXT_FONT.FONT_10, 570, 160, "邮码：");
        cpcl.addText180(TEXT_FONT.FONT_10, 570, 190, "备注："+" 档口号 "+item.getStore_code());
        cpcl.addText180(TEXT_FONT.FONT_10, 570, 40, "已验视"+phone4);
        cpcl.addSetmag(3,3);
        // The same four digits are printed again at scale 3,3 as the large phone marker.
        cpcl.addText180(TEXT_FONT.FONT_10, 200, 160, phone4);
        cpcl.addJustification(ALIGNMENT.LEFT);
        cpcl.addSetmag(0, 0);
        // Shows the order number when there is no pickup code, and the pickup code otherwise.
        if(TextUtils.isEmpty(item.getJijian_code())){
            cpcl.addText180(TEXT_FONT.FONT_10, 570, 130, "订单号:"+item.getOrderNum());
        }else{
            cpcl.addText180(TEXT_FONT.FONT_10, 570, 130, "寄件码："+item.getJijian_code());
        }
        cpcl.addLine(0,200,580,200, 1);
        cpcl.addJustification(ALIGNMENT.LEFT);
        cpcl.addSetmag(1, 1);
        cpcl.addText180(TEXT_FONT.FONT_10, 200, 230, "签收栏");
        cpcl.addSetmag(1, 1);
        cpcl.addText180(TEXT_FONT.FONT_10, 280, 260, item.getExpress_num());
        cpcl.addJustification(ALIGNMENT.LEFT);
        // The express number appears three times: as text, as a narrow Code128 barcode and as a QR
        // code to its right.
        cpcl.addBarcode(COMMAND.BARCODE, CPCLBARCODETYPE.CODE128, 1, BARCODERATIO.Point2, 60, 20, 270, item.getExpress_num());
        cpcl.addBQrcode(400, 240, 3, 5, item.getExpress_num());
        cpcl.addLine(0, 370, 570, 370, 1);
        cpcl.addSetmag(0, 0);
        // The two lines are placed in reverse y order. Because the text is rotated 180 degrees,
        // the first 20 characters at the larger y read first when the label is turned.
        if(sendAddressFull.length()>20){
            cpcl.addText180(TEXT_FONT.FONT_10, 480, 410, sendAddress2);
            cpcl.addText180(TEXT_FONT.FONT_10, 500, 440, sendAddress1);
        }else{
            cpcl.addText180(TEXT_FONT.FONT_10, 500, 440, sendAddressFull);
        }
        cpcl.addJustification(ALIGNMENT.LEFT);
        cpcl.addSetmag(1, 1);
        cpcl.addText180(TEXT_FONT.FONT_10, 500, 470, item.getSendName()+" "+ item.getSendMobile());
        cpcl.addSetmag(2,2);
        cpcl.addText180(TEXT_FONT.FONT_10,570,460,"寄");
        cpcl.addLine(0, 490, 570, 490, 1);
        cpcl.addSetmag(0, 0);
        // Same split layout as the sender address, but one block lower.
        if(recAddressFull.length()>20){
            cpcl.addText180(TEXT_FONT.FONT_10, 500, 545, recAddress2);
            cpcl.addText180(TEXT_FONT.FONT_10, 500, 575, recAddress1);
        }else{
            cpcl.addText180(TEXT_FONT.FONT_10, 500, 575, recAddressFull);
        }
        cpcl.addJustification(ALIGNMENT.LEFT);
        cpcl.addSetmag(1, 1);
        cpcl.addText180(TEXT_FONT.FONT_10, 500, 600, item.getRecName()+" "+ item.getRecMobile());
        cpcl.addSetmag(2,2);
        cpcl.addText180(TEXT_FONT.FONT_10,570,580,"收");
        cpcl.addLine(0, 620, 580, 620, 1);
        cpcl.addSetmag(0, 0);
        cpcl.addJustification(ALIGNMENT.CENTER);
        cpcl.addText180(TEXT_FONT.FONT_10, 300, 650, item.getExpress_num());
        cpcl.addJustification(ALIGNMENT.CENTER);
        // A second, wider Code128 barcode of the express number, 120 high, sits in the centred
        // band between the lines at 620 and 790.
        cpcl.addBarcode(COMMAND.BARCODE, CPCLBARCODETYPE.CODE128, 2, BARCODERATIO.Point2, 120, 0, 660, item.getExpress_num());
        cpcl.addLine(0, 790, 580, 790, 1);
        cpcl.addJustification(ALIGNMENT.LEFT);
        cpcl.addSetmag(3,3);
        cpcl.addText180(TEXT_FONT.FONT_10, 550, 890, item.getSt_bigWord());
        cpcl.addSetmag(0,0);
        cpcl.addLine(0, 920, 1280, 920, 1);
        cpcl.addJustification(ALIGNMENT.RIGHT);
        cpcl.addSetmag(0,0);

        // The creation time is formatted with a full date-and-time pattern and printed in the
        // bottom band.
        String time_create = DateTimeTranslaterUtils.time2Date(item.getCreate_time(),"yyyy-MM-dd HH:mm:ss");
        cpcl.addText180(TEXT_FONT.FONT_10, 150, 960, time_create);
        cpcl.addPrint();

        // getCommand returns the bytes collected by every add call above, ending with the print
        // command added by addPrint.
        Vector<Byte> datas = cpcl.getCommand();

        // The item is passed to bundleData before the bytes are sent to the same connection.
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].bundleData(item);
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[id].sendDataImmediately(datas);
    }

    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG,
                    String.format("TextWatcher.beforeTextChanged,string=%s,start=%d,before=%d,count=%d", s, start, count, after));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Formats the raw CharSequence without trimming. Unlike the other search paths,
            // leading or trailing spaces reach updateData.
            String searchKey = String.format("%s", s);

            fragPagerAdapter.updateData(viewpager.getCurrentItem(), searchKey);
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.d(TAG, "after TextWatcher.afterTextChanged");
        }
    };

}
