/*
 * Shows the post-payment screen and, while the profile has no bound mobile number, lets the user
 * bind one with a phone number, an image captcha and an SMS code. The base class drives setup
 * through setContentView, initView and initData. initView wires the views and listeners, reads the
 * price from PROFILE and registers a receiver that closes the screen on an update broadcast.
 * Confirming checks the input locally and then hands it to CheckVerBind, whose verStatus callback
 * reports the outcome; only the success dialog's button writes the number and the bound flag to
 * PROFILE.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.net.CheckVerBind;
import com.solnero.androidtxtocr.qiyu.QiyuUtil;
import com.solnero.androidtxtocr.services.CountTimerService;
import com.solnero.androidtxtocr.ui.BaseLoginActivity;
import com.solnero.androidtxtocr.ui.view.CustomTitleBar;
import com.solnero.androidtxtocr.ui.view.IDialog;
import com.solnero.androidtxtocr.util.NetUtils;
import com.solnero.androidtxtocr.util.StrUtil;

import io.reactivex.functions.Consumer;

/**
 * 支付结果界面
 */
public class PayResultActivity extends BaseLoginActivity implements View.OnClickListener, CheckVerBind.VerCallback {

    private String whereFrom;
    private View warmTipView;//温馨提示
    private View confirmButton;//确定按钮
    private TextView feeBackView;//右上角按钮
    private View iv_back;//返回按钮
    private TextView title;//界面标题
    private TextView warmTip;//温馨提示文字
    private TextView payValue;//支付价格
    private CustomTitleBar titleBar;
    private TextView btnGetVerificationCode;//获取验证码按钮
    private ImageView ivImgCode;//图片验证码
    private TextView tvServiceWeichat;//客服电话
    private EditText phoneNum;//手机号码
    private EditText etImgCode;//图片验证码
    private EditText etVerificationCode;//验证码
    /**
     * Created on first use by showProgressDialog and reused afterwards; closeProgressDialog
     * tolerates it still being null.
     */
    protected ProgressDialog progressDialog;
    /**
     * Overwritten by both getVerificationCode and bindMobileConfirm; showConfirmDialog saves
     * whatever value it holds when the user presses the dialog's button.
     */
    private String phoneNumStr;//填写的手机号
    /**
     * Created in initDatas with this activity as both context and callback, so results come back
     * through verStatus; it is null until initView has run.
     */
    private CheckVerBind checkVerBind;

    @Override
    protected void initData() {
        // The base class's network setup runs before the first image captcha request, so a captcha
        // can be on screen when the form appears.
        initRetrofit();
        getIMGVerificationCode();
    }

    @Override
    protected void initView() {
        // initViews must run first, because initListeners and initDatas dereference the fields it
        // assigns.
        initViews();
        initListeners();
        initDatas();
        registerBroadcastReceiver();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payresult);
    }

    @Override
    protected String getPageName() {
        // Matches the title chosen in initDatas, so both depend on the same bound flag.
        if (!PROFILE.isBindMobile()) {
            return "绑定手机号";
        } else {
            return "支付完成";
        }
    }

    private void initViews() {
        titleBar = this.findViewById(R.id.titleBar_payresult);
        titleBar.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_back = titleBar.findViewById(R.id.iv_back);
        feeBackView = titleBar.findViewById(R.id.tv_right);
        warmTipView = this.findViewById(R.id.warmTipView);
        confirmButton = this.findViewById(R.id.comfrimButton);
        title = findViewById(R.id.title);
        warmTip = findViewById(R.id.warmTip);
        payValue = findViewById(R.id.payValue);
        tvServiceWeichat = findViewById(R.id.tv_service_weichat);
        btnGetVerificationCode = findViewById(R.id.btn_get_verification_code);
        ivImgCode = findViewById(R.id.iv_img_code);
        phoneNum = findViewById(R.id.phoneNum);
        etImgCode = findViewById(R.id.et_img_code);
        etVerificationCode = findViewById(R.id.et_verification_code);
        // Container for the bind form; hiding it for bound users leaves only the payment result
        // visible.
        View limobile = findViewById(R.id.ll_band_mobile);
        if (PROFILE.isBindMobile()) {
            limobile.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        iv_back.setOnClickListener(this);
        // The title bar's right-hand text view is reused as the entry to online customer service.
        feeBackView.setVisibility(View.VISIBLE);
        feeBackView.setText("在线客服");
        feeBackView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        tvServiceWeichat.setOnClickListener(this);
        btnGetVerificationCode.setOnClickListener(this);
        ivImgCode.setOnClickListener(this);
    }

    private void initDatas() {
        whereFrom = this.getIntent().getStringExtra("whereFrom");
        // The tip starts hidden; bindMobileConfirm shows it only for an invalid phone number, and
        // a success result hides it again.
        warmTipView.setVisibility(View.GONE);
        if (!PROFILE.isBindMobile()) {
            titleBar.setTitle("绑定手机号");
        } else {
            titleBar.setTitle("支付完成");
        }
        payValue.setText(PROFILE.getWxPayPrice());
        checkVerBind = new CheckVerBind(this, this);
    }

    /**
     * 绑定手机号确认按钮
     */
    private void bindMobileConfirm() {
        clearErrorTip();
        // An already bound user skips all validation, and confirming simply closes the screen.
        if (PROFILE.isBindMobile()) {
            finish();
            return;
        }
        phoneNumStr = phoneNum.getText().toString().trim();
        String img_code = etImgCode.getText().toString().trim();
        String verCode = etVerificationCode.getText().toString().trim();
        // Checks run in order and stop at the first failure. The image code is compared with the
        // inherited imgVerificationCode using TextUtils.equals, which is case-sensitive: a shown
        // code "aB3d" typed as "ab3d" is rejected. An invalid phone number goes to the warm tip
        // view, while every other error is shown as a toast.
        if (TextUtils.isEmpty(phoneNumStr) || !StrUtil.isChinaPhoneLegal(phoneNumStr)) {
            warmTipView.setVisibility(View.VISIBLE);
            warmTip.setText("请填写正确的手机号码");
        } else if (TextUtils.isEmpty(img_code)) {
            showErrorTip("图片验证码不能为空");
        } else if (!TextUtils.equals(img_code, imgVerificationCode)) {
            showErrorTip("图片验证码错误");
        } else if (TextUtils.isEmpty(verCode)) {
            showErrorTip(getResources().getString(R.string.verification_code_can_not_be_null));
        } else if (!NetUtils.isNetworkAvailable(this)) {
            showErrorTip("网络错误，请检查网络！");
        } else {
            // A device id is required. The request sends the new number, the logged-in number, the
            // device id, the fixed code "314" and the SMS code. The progress dialog stays up until
            // verStatus closes it.
            String imei = PROFILE.getUniqueId(this);
            if (TextUtils.isEmpty(imei)) {
                showErrorTip("获取DEVICE_ID失败!");
            } else {
                showProgressDialog();
                checkVerBind.checkVerificationCode(phoneNumStr, PROFILE.getLoginMobileNumber(), imei, "314", verCode);
            }
        }
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verification_code://获取验证码
                checkPermissionAndGetVerificationCode();
                break;
            case R.id.comfrimButton://确定按钮
                // isNotFastClick drops rapid repeat taps on confirm and on the captcha image; the
                // SMS button has no such guard here.
                if (StrUtil.isNotFastClick()) {
                    bindMobileConfirm();
                }
                break;
            case R.id.iv_img_code://图片验证码
                if (StrUtil.isNotFastClick()) {
                    getIMGVerificationCode();
                }
                break;
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_right://在线客服
                QiyuUtil.openServiceWindow(this);
                break;
            case R.id.tv_service_weichat://客服电话
                NetUtils.startTelConversation("4000000000",this);
                break;
        }
    }

    /**
     * 提示用户手机号绑定成功
     */
    private void showConfirmDialog() {
        // PROFILE changes only when the user presses this button, not at the moment the server
        // reports success.
        new IDialog.Builder(this).setMsg("手机号绑定成功").setNegativeButton("确定", new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog alertDialog) {
                PROFILE.putNumber(phoneNumStr);
                PROFILE.putBindMobile(true);
                finish();
            }
        }).show();
    }

    @Override
    public void onBackPressed() {
        // The hardware back key asks for confirmation. The title bar's back icon calls finish
        // directly and closes the screen without asking.
        IDialog.showWarningDialog(this, "确定退出绑定操作?", null, new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog alertDialog) {
                alertDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 获取短信验证码前的权限获取
     */
    private void checkPermissionAndGetVerificationCode() {
        // The SMS request is sent only when READ_PHONE_STATE is granted; a denial shows a snackbar
        // and nothing is sent.
        requestPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isGranted) throws Exception {
                if (isGranted) {
                    getVerificationCode();
                } else {
                    snackShow(R.string.permission_read_phone_state);
                }
            }
        }, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 获取短信验证码
     */
    private void getVerificationCode() {
        clearErrorTip();
        phoneNumStr = phoneNum.getText().toString().trim();
        String img_code = etImgCode.getText().toString().trim();
        // Here the format check uses the inherited isMobileNO, while confirming uses
        // StrUtil.isChinaPhoneLegal, so a number has to pass both checks before binding can
        // complete.
        if (TextUtils.isEmpty(phoneNumStr)) {
            showErrorTip(getResources().getString(R.string.mobile_number_can_not_be_null));
        } else if (!isMobileNO(phoneNumStr)) {
            showErrorTip(getResources().getString(R.string.mobile_number_format_error));
        } else {
            if (TextUtils.isEmpty(img_code)) {
                showErrorTip("图片验证码不能为空");
            } else if (!TextUtils.equals(img_code, imgVerificationCode)) {
                showErrorTip("图片验证码错误");
            } else {
                if (!NetUtils.isNetworkAvailable(this)) {
                    showErrorTip("网络错误，请检查网络！");
                } else {
                    // The countdown service is started just before the SMS request, which also
                    // carries the typed image code.
                    Intent intent = new Intent(this, CountTimerService.class);
                    startService(intent);
                    doGetVerificationCodeRequest(phoneNumStr, "OCR图片文字识别", "314", img_code);
                }
            }
        }
    }

    @Override
    public void showErrorTip(final String msg) {
        // Posting to the UI thread lets callers raise a toast from any thread, including network
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PayResultActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void clearErrorTip() {

    }

    @Override
    public void storeLoginState(int isAuth, boolean isLogin, String loginMobileNumber) {

    }

    @Override
    public void onLoginStateResult(boolean isLogin) {

    }

    @Override
    public void onVerifyCodeStateResult(boolean isVerifyCodeSuccess) {
        // Only a failure is reported; a successful send gives no message.
        if (!isVerifyCodeSuccess) {
            showErrorTip("获取验证码失败");
        }
    }

    @Override
    public void onImgVerifyCodeResult(Bitmap bitmap) {
        clearErrorTip();
        // A null bitmap is handled the same way as onImgVerifyCodeFailed.
        if (bitmap != null) {
            ivImgCode.setImageBitmap(bitmap);
        } else {
            showErrorTip(getString(R.string.get_img_failed));
        }
    }

    @Override
    public void onImgVerifyCodeFailed(Exception e) {
        showErrorTip(getString(R.string.get_img_failed));
    }

    @Override
    public void onTimerCounting(String totalSecondStr) {
        // During the countdown the button is selected for styling and cannot be clicked; a value
        // of "60" makes its text read 重新发送(60s).
        btnGetVerificationCode.setSelected(true);
        btnGetVerificationCode.setClickable(false);
        btnGetVerificationCode.setText("重新发送(" + totalSecondStr + "s)");
    }

    @Override
    public void onTimerFinished() {
        // Restores the button's idle look and makes it clickable again so a new code can be
        // requested.
        btnGetVerificationCode.setSelected(false);
        btnGetVerificationCode.setText("获取验证码");
        btnGetVerificationCode.setClickable(true);
    }

    protected void showProgressDialog() {
        // Built once and reused. Touching outside the dialog does not dismiss it, so the user
        // cannot send a second confirm while one is in flight.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("绑定手机号确认中……");
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
    }

    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void verStatus(String status) {
        closeProgressDialog();
        // Statuses are compared as exact strings. The literal is placed first, so a null status
        // falls through to the generic failure toast. "existed" closes the screen without updating
        // PROFILE.
        if ("短信验证码错误".equals(status))
            showToast(getResources().getString(R.string.verification_code_format_error));
        else if ("existed".equals(status)) {
            showToast("您已经绑定过了！");
            finish();
        } else if ("success".equals(status)) {
            showConfirmDialog();
            warmTipView.setVisibility(View.GONE);
        } else
            showToast("绑定失败！");
    }

    /**
     * Closes this screen whenever the update broadcast arrives, whatever step the user has
     * reached.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.hundun.ocr.update.action".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on initView having registered it.
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.hundun.ocr.update.action");
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void unregisterBroadcastReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }
}
