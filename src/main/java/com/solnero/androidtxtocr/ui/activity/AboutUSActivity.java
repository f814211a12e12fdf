/*
 * Static page that shows a title and the app version label; startAboutUSActivity opens it from any
 * Context.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.util.StrUtil;

public class AboutUSActivity extends BaseActivity {

    public static void startAboutUSActivity(Context context) {
        context.startActivity(new Intent(context, AboutUSActivity.class));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initView() {
        ((CustomTitleBar) findViewById(R.id.titleBar_about)).setTitle("关于我们");
    }

    /**
     * Fills the version text from StrUtil.VERSION_NAME, prefixed with the "版本:V" label.
     */
    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.txt_version_about)).setText("版本:V" + StrUtil.VERSION_NAME(this));
    }

    @Override
    protected String getPageName() {
        // The same name is used for both the analytics page start and the page end in
        // BaseActivity.
        return "关于我们";
    }
}
