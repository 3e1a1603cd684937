/*
 * Shows the logged-in user's profile and order counts. initView binds the widgets, hides buttons
 * according to the user held by MyApplication, sets a default avatar, the name and the number, and
 * requests statistics. onResume refreshes the statistics and the getZhongtongOrder count every
 * time the screen comes back to the front. The public View methods handle clicks: logout, profile
 * and password editing, about, and four order-list shortcuts. Each shortcut passes posi, title and
 * a start and end time to LogisticsCategoryOrderListActivity, but only after checkApplyStatus
 * returns true.
 */
package com.evderen.huimei.logistics.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evderen.huimei.logistics.AboutActivity;
import com.evderen.huimei.logistics.MainActivity;
import com.evderen.huimei.logistics.MyApplication;
import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.activity.expressstreet.QCManageActivity;
import com.evderen.huimei.logistics.activity.order.LogisticsCategoryOrderListActivity;
import com.evderen.huimei.logistics.http.base.SPFailuredListener;
import com.evderen.huimei.logistics.http.base.SPSuccessListener;
import com.evderen.huimei.logistics.http.user.UserRequest;
import com.evderen.huimei.logistics.model.SPUser;
import com.evderen.huimei.logistics.model.TongJiModel;
import com.evderen.huimei.logistics.utils.DateTimeTranslaterUtils;
import com.evderen.huimei.logistics.utils.TextFilterUtils;
import com.evderen.huimei.logistics.widget.MyRatingBar;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.LocalDate;

public class MineActivity extends BaseActivity {

    private SimpleDraweeView user_icon;
    private TextView user_tv;
    private TextView no_tv;
    private TextView today_lan_count;
    private TextView today_lu_count;
    private TextView wait_lan_count;
    private TextView all_count;
    private TextView zhongtong_order_count;
    private MyRatingBar star_view;
    private Button midofy_info_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        initView();
    }

    private void initView(){
        user_icon = (SimpleDraweeView)findViewById(R.id.user_icon);
        user_tv = (TextView)findViewById(R.id.user_tv);
        no_tv = (TextView)findViewById(R.id.no_tv);
        today_lan_count = (TextView)findViewById(R.id.today_lan_count);
        today_lu_count = (TextView)findViewById(R.id.today_lu_count);
        wait_lan_count = (TextView)findViewById(R.id.wait_lan_count);
        all_count = (TextView)findViewById(R.id.all_count);
        star_view = (MyRatingBar)findViewById(R.id.star_view);

        Button myQCManage = (Button)findViewById(R.id.myQCManage);
        zhongtong_order_count = (TextView)findViewById(R.id.zhongtong_order_count);
        //审核状态
        SPUser user = MyApplication.getInstance().getLoginUser();
        // Expects a logged-in user on MyApplication, since the user is read here without a null
        // check. An apply status of -1 hides the QC manage button.
        if(user.getApply_status() == -1){
            myQCManage.setVisibility(View.GONE);
        }

        midofy_info_btn = (Button)findViewById(R.id.midofy_info_btn);
        // The modify-info button stays visible only when role_id is 8 and belong_id equals
        // admin_id. For example, role 8 with belong 5 and admin 5 keeps it; role 8 with belong 5
        // and admin 6 hides it.
        if(user.getRole_id() != 8 || user.getBelong_id() != user.getAdmin_id()){
            midofy_info_btn.setVisibility(View.GONE);
        }

        // Builds a "res" scheme Uri whose path is the numeric id of R.drawable.user_default,
        // pointing the drawee at the bundled default image.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.user_default))
                .build();
        user_icon.setImageURI(uri);
        user_tv.setText(user.getLoginname());
        no_tv.setText("NO."+user.getLogin_num());

        getTongJi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getTongJi();
        getZhongtongOrder();
    }

    private void getZhongtongOrder(){
        UserRequest.getZhongtongOrder(new SPSuccessListener() {
            @Override
            public void onRespone(String result, Object data) {
                if (data == null) {
                    return;
                }
                // Shows the payload through toString, whatever type the request delivers.
                zhongtong_order_count.setText(data.toString());
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String result, int errorNo) {
                showToast(result);
            }
        });
    }

    private void getTongJi(){
        // Asks for the "person" statistics and leaves the two remaining arguments null.
        UserRequest.orderTongJi("person", null, null, new SPSuccessListener() {
            @Override
            public void onRespone(String result, Object data) {
                if (data == null) {
                    return;
                }
                TongJiModel model = (TongJiModel)data;
                // The "" + prefix turns the argument into a String, so setText never takes its int
                // resource-id overload.
                today_lan_count.setText(""+TextFilterUtils.getNumber(model.getToday_lan_count()));
                today_lu_count.setText(""+TextFilterUtils.getNumber(model.getToday_lu_count()));
                // wait_lan_count shows the month's lan count and all_count the month's lu count;
                // the labels follow these getters, not the view names.
                wait_lan_count.setText(""+TextFilterUtils.getNumber(model.getMonth_lan_count()));
                all_count.setText(""+TextFilterUtils.getNumber(model.getMonth_lu_count()));
            }
        }, new SPFailuredListener() {
            @Override
            public void onRespone(String result, int errorNo) {
                showToast(result);
            }
        });

    }

    /**
     * Clears the login first, then opens the choice screen, then finishes MainActivity through its
     * static instance and finally this activity, so pressing back cannot return to logged-in
     * screens.
     */
    public void logOut(View view){
        MyApplication.getInstance().exitLogin();
        Intent intent = new Intent(MineActivity.this, LoginRegisterActivity.class);
        startActivity(intent);
        MainActivity.getmInstance().finish();
        finish();
    }

    public void changeUserInfo(View view){
        Intent intent = new Intent(this, SPModifyUserInfoActivity.class);
        startActivity(intent);
    }

    public void changePwd(View view){
        Intent intent = new Intent(this, SPModifyPasswordActivity.class);
        startActivity(intent);
    }

    public void goQCManage(View view){
        //审核状态
        if(!checkApplyStatus()){
            return;
        }

        Intent intent = new Intent(this, QCManageActivity.class);
        startActivity(intent);
    }

    public void gotoAbout(View view){
        Intent intent = new Intent(MineActivity.this, AboutActivity.class);
        startActivity(intent);
    }

    public void goTodayLanOrderList(View view){
        //审核状态
        if(!checkApplyStatus()){
            return;
        }

        //今日已揽件
        Intent intent = new Intent(MineActivity.this, LogisticsCategoryOrderListActivity.class);
        // posi 3 is used by both lan shortcuts, posi 4 by both lu shortcuts.
        intent.putExtra("posi", 3);
        intent.putExtra("title", "今日已揽件");

        // The date string is joined with a time in dotted form and parsed with "yyyy.MM.dd
        // HH.mm.ss", which gives a range from today 00.00.00 to 23.59.59.
        String currentDate = DateTimeTranslaterUtils.getCurrentTime();

        String start_time = DateTimeTranslaterUtils.date2Time(currentDate+" 00.00.00", "yyyy.MM.dd HH.mm.ss");
        String end_time = DateTimeTranslaterUtils.date2Time(currentDate+" 23.59.59", "yyyy.MM.dd HH.mm.ss");

        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);

        startActivity(intent);
    }

    public void goMouthLanOrderList(View view){
        //审核状态
        if(!checkApplyStatus()){
            return;
        }

        //本月已揽件
        Intent intent = new Intent(MineActivity.this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("posi", 3);

        CalendarDay calendarDay = CalendarDay.from(LocalDate.now());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        // Setting DATE to 1 moves the calendar to the first day of the current month, so the range
        // starts at midnight on the 1st.
        calendar.set(Calendar.DATE, 1);
        String currentDate = simpleDateFormat.format(calendar.getTime());

        String start_time = DateTimeTranslaterUtils.date2Time(currentDate+" 00.00.00", "yyyy.MM.dd HH.mm.ss");
        // The end of the range is built from calendarDay plus 23.59.59, using the same pattern as
        // the start.
        String end_time = DateTimeTranslaterUtils.date2Time(calendarDay+" 23.59.59", "yyyy.MM.dd HH.mm.ss");

        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);
        intent.putExtra("title", "本月已揽件");


        startActivity(intent);
    }


    public void goTodayLanJianOrderList(View view){
        //审核状态
        if(!checkApplyStatus()){
            return;
        }

        Intent intent = new Intent(MineActivity.this, LogisticsCategoryOrderListActivity.class);
        // Same daily range as goTodayLanOrderList, but with posi 4 and its own title.
        intent.putExtra("posi", 4);
        String currentDate = DateTimeTranslaterUtils.getCurrentTime();
        String start_time = DateTimeTranslaterUtils.date2Time(currentDate+" 00.00.00", "yyyy.MM.dd HH.mm.ss");
        String end_time = DateTimeTranslaterUtils.date2Time(currentDate+" 23.59.59", "yyyy.MM.dd HH.mm.ss");
        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);
        intent.putExtra("title", "今日已录价");

        startActivity(intent);
    }

    public void goMouthLuJiaOrderList(View view){
        //审核状态
        if(!checkApplyStatus()){
            return;
        }

        Intent intent = new Intent(MineActivity.this, LogisticsCategoryOrderListActivity.class);
        intent.putExtra("posi", 4);

        CalendarDay calendarDay = CalendarDay.from(LocalDate.now());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        Calendar calendar = Calendar.getInstance();
        // Same month start as goMouthLanOrderList, with posi 4.
        calendar.set(Calendar.DATE, 1);
        String currentDate = simpleDateFormat.format(calendar.getTime());
        String start_time = DateTimeTranslaterUtils.date2Time(currentDate+" 00.00.00", "yyyy.MM.dd HH.mm.ss");
        String end_time = DateTimeTranslaterUtils.date2Time(calendarDay+" 23.59.59", "yyyy.MM.dd HH.mm.ss");
        intent.putExtra("start_time", start_time);
        intent.putExtra("end_time", end_time);
        intent.putExtra("title", "本月已录价");

        startActivity(intent);
    }

    /**
     * 根据日期返回CalendarDay
     * @param add 需要增加的天数
     */
    private CalendarDay getCalendarDay(int add){
        // Shifts today by add days through set(DATE, current + add); a lenient Calendar rolls over
        // month ends, so day 29 plus 3 in a 30-day month becomes day 2 of the next month.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");

        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + add);

        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 month number passed to
        // CalendarDay.from.
        return CalendarDay.from(calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE));
    }
}
