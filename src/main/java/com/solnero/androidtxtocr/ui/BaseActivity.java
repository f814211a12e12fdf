/*
 * Base for every screen: onCreate runs the three abstract setup hooks in a fixed order, and
 * onResume/onPause report the page name to the MobclickAgent analytics calls. Small helpers start
 * activities and show toasts or snackbars. requestPermission checks which of the given permissions
 * are missing and asks only for those. It parks the callback in permissionConsumer until
 * onRequestPermissionsResult delivers one combined yes/no. Only one permission request can be
 * pending at a time, because a second call before the result replaces the stored callback.
 */
package com.solnero.androidtxtocr.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult uses to ignore results that belong to other
     * requests.
     */
    private static final int PERMISSION_REQUEST = 1;
    private Consumer<Boolean> permissionConsumer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views must exist before initView looks them up, and initData may use the
        // views that initView stored in fields.
        setContentView();
        initView();
        initData();
    }

    protected abstract void setContentView();

    protected abstract void initView();

    protected abstract void initData();

    /** 统计用的页面名称 */
    protected abstract String getPageName();

    @Override
    protected void onResume() {
        super.onResume();
        // getPageName is called on every resume and every pause, so it must return the same name
        // both times for the page start and end to pair up.
        MobclickAgent.onPageStart(getPageName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageName());
        MobclickAgent.onPause(this);
    }

    public void startActivity(Class<?> cls, Bundle bundle, boolean finish) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        // finish runs after startActivity, so the new screen is already launched when this one
        // closes.
        if (finish) {
            finish();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void snackShow(int resId) {
        Snackbar.make(findViewById(android.R.id.content), resId, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * 申请权限，全部已授予时立即回调 true，否则在用户选择后回调是否全部授予
     */
    public void requestPermission(Consumer<Boolean> consumer, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // An empty permissions list also lands here: nothing is missing, so the consumer gets true
        // at once and no system dialog is shown.
        if (denied.isEmpty()) {
            accept(consumer, true);
        } else {
            permissionConsumer = consumer;
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST || permissionConsumer == null) {
            return;
        }
        // An empty results array, which the system delivers when the request is interrupted,
        // counts as not granted. Otherwise every entry must be PERMISSION_GRANTED, so [GRANTED,
        // DENIED] gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        accept(permissionConsumer, granted);
        // Cleared so that a later, unrelated result with the same request code cannot call the old
        // consumer again.
        permissionConsumer = null;
    }

    private void accept(Consumer<Boolean> consumer, boolean granted) {
        // RxJava's Consumer.accept declares a checked Exception; it is caught and printed so that
        // a failing callback does not break the permission flow.
        try {
            consumer.accept(granted);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
