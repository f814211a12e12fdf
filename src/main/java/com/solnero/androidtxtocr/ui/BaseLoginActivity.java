/*
 * Shared logic for the login screens: it fetches an image captcha, requests an SMS code, sends the
 * login request, and relays countdown broadcasts from CountTimerService. Subclasses must call
 * initRetrofit before any request so that api is set. They then react through the abstract
 * callbacks, and each network step calls one callback per outcome. The captcha answer returned by
 * the server is kept in imgVerificationCode, so a subclass can check the user's input locally
 * before asking for an SMS. The timer receiver is registered from onCreate until onDestroy.
 */
package com.solnero.androidtxtocr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;

import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.net.NetWorks;
import com.solnero.androidtxtocr.services.CountTimerService;
import com.solnero.androidtxtocr.util.JsonUtils;
import com.solnero.androidtxtocr.util.StrUtil;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/**
 * 登录与绑定手机号共用：图片验证码、短信验证码及其倒计时、登录请求
 */
public abstract class BaseLoginActivity extends BaseActivity {

    /** 当前图片验证码的内容 */
    protected String imgVerificationCode;
    /**
     * Null until initRetrofit runs, and every request method dereferences it.
     */
    protected NetWorks.Api api;

    private final BroadcastReceiver timerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than ACTION_FINISHED is treated as a countdown tick, which carries
            // the remaining seconds as a string extra.
            if (CountTimerService.ACTION_FINISHED.equals(intent.getAction())) {
                onTimerFinished();
            } else {
                onTimerCounting(intent.getStringExtra(CountTimerService.EXTRA_SECONDS));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, so the subclass's initData has already run
        // when the receiver starts listening. The filter admits only the two timer actions.
        IntentFilter filter = new IntentFilter(CountTimerService.ACTION_COUNTING);
        filter.addAction(CountTimerService.ACTION_FINISHED);
        registerReceiver(timerReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(timerReceiver);
        super.onDestroy();
    }

    protected void initRetrofit() {
        api = NetWorks.getApi();
    }

    protected boolean isMobileNO(String mobile) {
        return StrUtil.isChinaPhoneLegal(mobile);
    }

    protected void getIMGVerificationCode() {
        NetWorks.json(api.captcha()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject json) {
                // The expected answer and the picture arrive in the same response. The picture is
                // a Base64 string that is decoded into PNG bytes and then into a Bitmap;
                // BitmapFactory yields null if the bytes are not an image.
                imgVerificationCode = JsonUtils.getJsonValue(json, "imgcode");
                byte[] png = Base64.decode(JsonUtils.getJsonValue(json, "img"), Base64.DEFAULT);
                onImgVerifyCodeResult(BitmapFactory.decodeByteArray(png, 0, png.length));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // The Throwable is wrapped so that subclasses receive a plain Exception.
                onImgVerifyCodeFailed(new Exception(e));
            }
        });
    }

    protected void doGetVerificationCodeRequest(String phone, String appName, String soft, String imgCode) {
        NetWorks.json(api.sms(phone, appName, soft, imgCode)).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject json) {
                // Only a response code of exactly 10000 counts as success, and a network error
                // reports false through the same callback.
                onVerifyCodeStateResult(JsonUtils.getJsonIntValue(json, "code") == 10000);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                onVerifyCodeStateResult(false);
            }
        });
    }

    protected void doLoginRequest(String phone, String smsCode) {
        NetWorks.json(api.login(phone, smsCode, PROFILE.getUniqueId(this))).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject json) {
                boolean isLogin = JsonUtils.getJsonIntValue(json, "code") == 10000;
                if (isLogin) {
                    // Login state is stored before onLoginStateResult runs, so a subclass that
                    // closes the screen on success has already persisted isauth and the mobile
                    // number.
                    storeLoginState(JsonUtils.getJsonIntValue(json, "isauth"), true, JsonUtils.getJsonValue(json, "mobile"));
                } else {
                    showErrorTip(JsonUtils.getJsonValue(json, "message"));
                }
                onLoginStateResult(isLogin);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Every failure shows a tip before the result callback, so subclasses need not
                // show one themselves.
                showErrorTip("网络错误，请检查网络！");
                onLoginStateResult(false);
            }
        });
    }

    public abstract void showErrorTip(String msg);

    public abstract void clearErrorTip();

    public abstract void storeLoginState(int isAuth, boolean isLogin, String loginMobileNumber);

    public abstract void onLoginStateResult(boolean isLogin);

    public abstract void onVerifyCodeStateResult(boolean isVerifyCodeSuccess);

    public abstract void onImgVerifyCodeResult(Bitmap bitmap);

    public abstract void onImgVerifyCodeFailed(Exception e);

    public abstract void onTimerCounting(String totalSecondStr);

    public abstract void onTimerFinished();
}
