/*
 * Fills a plain about screen: onCreate inflates the layout, then writes the app name and the
 * installed version name into two text views.
 */
package com.evderen.huimei.logistics;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evderen.huimei.logistics.activity.base.BaseActivity;

/**
 * 关于: shows the app's name and the installed version.
 */
public class AboutActivity extends BaseActivity {

    private TextView about_name_tv;
    private TextView about_version_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        about_name_tv = (TextView) findViewById(R.id.about_name_tv);
        about_version_tv = (TextView) findViewById(R.id.about_version_tv);

        about_name_tv.setText(getString(R.string.app_name));
        about_version_tv.setText("版本 " + getVersionName());
    }

    /**
     * Reads versionName from this package's own PackageInfo, so a missing version or a
     * NameNotFoundException both give an empty string and the label then reads only "版本 ".
     */
    private String getVersionName() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
