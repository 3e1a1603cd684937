/*
 * Shows a fixed result layout; step 3 opens it when a submission succeeds with a message other
 * than the exact success text.
 */
package com.evderen.huimei.logistics.activity.expressstreet;

import android.os.Bundle;

import com.evderen.huimei.logistics.R;
import com.evderen.huimei.logistics.activity.base.BaseActivity;

public class ApplyUpResultActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_up_result);
    }
}
