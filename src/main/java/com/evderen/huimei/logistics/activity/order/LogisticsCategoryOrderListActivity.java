/*
 * Shows one order list for the tab, time range and title passed in the launching intent's extras,
 * by building a LogisticsOrderListFragment and placing it in the container.
 */
package com.evderen.huimei.logistics.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;
import com.evderen.huimei.logistics.fragment.LogisticsOrderListFragment;

public class LogisticsCategoryOrderListActivity extends BaseActivity {

    private String start_time;
    private String end_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_order_list);
        // A missing "posi" extra falls back to 0; the two time strings stay null if absent and are
        // passed to the fragment as they are.
        int posi = getIntent().getIntExtra("posi", 0);
        start_time = getIntent().getStringExtra("start_time");
        end_time = getIntent().getStringExtra("end_time");
        String title = getIntent().getStringExtra("title");
        LogisticsOrderListFragment orderListFragment = LogisticsOrderListFragment.newInstants(posi, start_time, end_time);

        // Using replace keeps at most one list fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fl, orderListFragment).commit();

        TextView title_tv = findViewById(R.id.title_tv);
        title_tv.setText(title);
    }


}
