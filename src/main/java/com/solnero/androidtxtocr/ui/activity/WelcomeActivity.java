/*
 * Splash screen that shows the app version and, three seconds after initView runs, opens
 * MainActivityNew through BaseActivity's startActivity helper. The timer's Disposable is kept so
 * onDestroy can cancel it.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.widget.TextView;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.util.StrUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class WelcomeActivity extends BaseActivity {

    private Disposable disposable;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        TextView txt_info = findViewById(R.id.txt_info_welcome);
        txt_info.setText("版本:V" + StrUtil.VERSION_NAME(this));
        delayTurnOn();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected String getPageName() {
        return "欢迎页";
    }

    protected void delayTurnOn() {
        // Emits one item after a three-second delay; its consumer starts the main screen.
        disposable = Observable.just(1).delay(3, TimeUnit.SECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                onActivityFinish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending delay, so leaving within three seconds does not open the
        // main screen afterwards.
        disposable.dispose();
    }

    private void onActivityFinish() {
        startActivity(MainActivityNew.class, null, true);
    }
}
