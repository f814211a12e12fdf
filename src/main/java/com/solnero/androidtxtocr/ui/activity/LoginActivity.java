/*
 * Login screen whose phone number, image captcha and SMS code fields feed the request helpers of
 * BaseLoginActivity. initData sets up the API and loads the first captcha, and tapping the captcha
 * image loads a new one. Asking for an SMS code first checks the phone format and compares the
 * typed captcha with the answer the server sent. It then starts the countdown service and sends
 * the request; the countdown broadcasts lock and relabel the button until the timer finishes.
 * Login checks the phone, the SMS code and the network before sending, and a successful reply
 * stores the profile flags and closes the screen.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.services.CountTimerService;
import com.solnero.androidtxtocr.ui.BaseLoginActivity;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.util.NetUtils;

/**
 * 手机号 + 图片验证码 + 短信验证码登录
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {

    private EditText etPhone;
    private EditText etImgCode;
    private EditText etVerificationCode;
    private ImageView ivImgCode;
    private TextView btnGetVerificationCode;

    public static void startLoginActivity(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        ((CustomTitleBar) findViewById(R.id.titleBar_login)).setTitle("登录");
        etPhone = findViewById(R.id.et_phone);
        etImgCode = findViewById(R.id.et_img_code);
        etVerificationCode = findViewById(R.id.et_verification_code);
        ivImgCode = findViewById(R.id.iv_img_code);
        btnGetVerificationCode = findViewById(R.id.btn_get_verification_code);
        ivImgCode.setOnClickListener(this);
        btnGetVerificationCode.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Must run before getIMGVerificationCode, which uses the api field set here.
        initRetrofit();
        getIMGVerificationCode();
    }

    @Override
    protected String getPageName() {
        return "登录";
    }

    @Override
    public void onClick(View v) {
        // Both fields are read for every click, including the captcha refresh, where they go
        // unused.
        String phone = etPhone.getText().toString().trim();
        String imgCode = etImgCode.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_img_code:
                getIMGVerificationCode();
                break;
            case R.id.btn_get_verification_code:
                if (!isMobileNO(phone)) {
                    showErrorTip(getString(R.string.mobile_number_format_error));
                } else if (!TextUtils.equals(imgCode, imgVerificationCode)) {
                    showErrorTip("图片验证码错误");
                } else {
                    // The countdown starts before the SMS request is sent and is not stopped if
                    // the request fails, so the button stays locked until the timer ends.
                    startService(new Intent(this, CountTimerService.class));
                    doGetVerificationCodeRequest(phone, "OCR图片文字识别", "314", imgCode);
                }
                break;
            case R.id.btn_login:
                String verCode = etVerificationCode.getText().toString().trim();
                if (!isMobileNO(phone)) {
                    showErrorTip(getString(R.string.mobile_number_format_error));
                } else if (TextUtils.isEmpty(verCode)) {
                    showErrorTip(getString(R.string.verification_code_can_not_be_null));
                } else if (!NetUtils.isNetworkAvailable(this)) {
                    showErrorTip("网络错误，请检查网络！");
                } else {
                    doLoginRequest(phone, verCode);
                }
                break;
        }
    }

    @Override
    public void showErrorTip(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clearErrorTip() {
    }

    @Override
    public void storeLoginState(int isAuth, boolean isLogin, String loginMobileNumber) {
        PROFILE.putLogin(isLogin);
        // Only an isauth value of exactly 1 is stored as authorised; 0 or any other number stores
        // false.
        PROFILE.putAuth(isAuth == 1);
        PROFILE.putNumber(loginMobileNumber);
    }

    @Override
    public void onLoginStateResult(boolean isLogin) {
        // On failure nothing more happens here, because BaseLoginActivity has already shown the
        // error tip.
        if (isLogin) {
            showToast("登录成功");
            finish();
        }
    }

    @Override
    public void onVerifyCodeStateResult(boolean isVerifyCodeSuccess) {
        // On success no message is shown; the running countdown is the only feedback.
        if (!isVerifyCodeSuccess) {
            showErrorTip("获取验证码失败");
        }
    }

    @Override
    public void onImgVerifyCodeResult(Bitmap bitmap) {
        ivImgCode.setImageBitmap(bitmap);
    }

    @Override
    public void onImgVerifyCodeFailed(Exception e) {
        showErrorTip(getString(R.string.get_img_failed));
    }

    @Override
    public void onTimerCounting(String totalSecondStr) {
        // Clickable is turned off on every tick, so the button stays unusable until
        // onTimerFinished turns it back on.
        btnGetVerificationCode.setClickable(false);
        btnGetVerificationCode.setText("重新发送(" + totalSecondStr + "s)");
    }

    @Override
    public void onTimerFinished() {
        btnGetVerificationCode.setText("获取验证码");
        btnGetVerificationCode.setClickable(true);
    }
}
