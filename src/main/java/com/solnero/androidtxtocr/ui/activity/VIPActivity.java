/*
 * Lets a user pick one of three VIP plans and pay for it with Alipay or WeChat, then records the
 * purchase locally. A pay tap asks for a permission, then pay() fetches an order id through
 * CheckOderId. The orderIdComplete callback either re-enters pay() to start Alipay or opens a
 * WeChat web payment page. WeChat results arrive as a broadcast, which starts status checks
 * through WeChatPayH5; each failed check is retried through a delayed handler message, up to 20
 * queries. The shared orderInfo carries the chosen title, price and latest order id through every
 * step, and onSuccess turns the paid price back into a VIP expiry.
 */
package com.solnero.androidtxtocr.ui.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.bean.CheckPayStatusResponse;
import com.solnero.androidtxtocr.bean.OrderInfo;
import com.solnero.androidtxtocr.constants.PROFILE;
import com.solnero.androidtxtocr.global.Products;
import com.solnero.androidtxtocr.net.CheckOderId;
import com.solnero.androidtxtocr.net.DelayTimerServiceSend;
import com.solnero.androidtxtocr.net.ThreadPoolWrapper;
import com.solnero.androidtxtocr.net.WeChatPayH5;
import com.solnero.androidtxtocr.pay.AliPay;
import com.solnero.androidtxtocr.ui.BaseActivity;
import com.solnero.androidtxtocr.ui.view.IDialog;
import com.solnero.androidtxtocr.util.DateUtils;
import com.solnero.androidtxtocr.util.FileUtils;
import com.solnero.androidtxtocr.util.NetUtils;
import com.solnero.androidtxtocr.util.StrUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.functions.Consumer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class VIPActivity extends BaseActivity implements CheckOderId.OrderIdCallBack, WeChatPayH5.CheckStatusCallBack {
    /**
     * Broadcast action that WXResultReceiver listens for; receiving it starts the payment status
     * check for the order id currently in orderInfo.
     */
    public static final String ACTION_WX_PAY_BACK="cn.solnero.wx.payback";
    @BindView(R.id.my_logo)
    ImageView my_logo;
    @BindView(R.id.userStatus)
    ImageView userStatus;
    @BindView(R.id.my_loginName)
    TextView my_loginName;
    @BindView(R.id.img_vip)
    ImageView img_vip;
    @BindView(R.id.setOutView1)
    View setOutView1;
    @BindView(R.id.setSelectView1)
    View setSelectView1;
    @BindView(R.id.setOutView2)
    View setOutView2;
    @BindView(R.id.setSelectView2)
    View setSelectView2;
    @BindView(R.id.setOutView3)
    View setOutView3;
    @BindView(R.id.setSelectView3)
    View setSelectView3;
    @BindView(R.id.weChatView1)
    View weChatView1;
    @BindView(R.id.alyView1)
    View alyView1;
    @BindView(R.id.paySelected2)
    ImageView paySelected2;
    @BindView(R.id.paySelected1)
    ImageView paySelected1;

    /**
     * Selected payment channel: 1 for Alipay, 2 for WeChat. pay(), orderIdComplete and onSuccess
     * all read it, so it must hold the user's choice before paying.
     */
    private int payWayIndex=1;
    /**
     * Holds the selected plan's title and price and the latest order id. The id stays null until
     * the first order request succeeds, and pay() branches on that.
     */
    private OrderInfo orderInfo;
    /**
     * The progress dialog most recently shown. Each new dialog overwrites this reference, and
     * dissProDialog dismisses only what it holds.
     */
    private ProgressDialog dialog;


    private WXResultReceiver resultReceiver;
    WeChatPayH5 api;
    private CheckOderId checkOderId;
    /**
     * Number of status queries made for the current WeChat order, starting at 1.
     * CheckStatusFailthInfo gives up when it reaches 20 and then resets it.
     */
    private int reQuestCount=1;
    /**
     * Created while the activity is constructed, so it runs on the main looper. It receives
     * message 100004, which DelayTimerServiceSend sends after reGetTime.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 延时后重新查询支付状态
                case 100004:
                {
                    // The retry is counted before it is issued, so the 20-query limit includes it.
                    // The first check runs with the count at 1, and the nineteenth retry runs with
                    // it at 20.
                    reQuestCount = reQuestCount + 1;
                    api.getCheckStatus(orderInfo.getOrderId());
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);
        registerReceiver();

        orderInfo = new OrderInfo(Products.scheme_3.name, Products.scheme_3.price, null, null);
        api = new WeChatPayH5(this);
        checkOderId = new CheckOderId(this);
        updateSet(1);
        updatePayWay(1);
        my_logo.setImageResource(R.mipmap.my_login);
        // Shows the stored user name, or the login mobile number when no name is stored.
        if (TextUtils.isEmpty(PROFILE.getUserName())) {
            my_loginName.setText(PROFILE.getLoginMobileNumber());
        } else {
            my_loginName.setText(PROFILE.getUserName());
        }

        openOrNoVip();
    }

    /**
     * Chooses the status badge and the VIP button image from PROFILE.isAuth().
     */
    private void openOrNoVip() {
        if(PROFILE.isAuth()){
            userStatus.setImageResource(R.mipmap.menu_vip_kaitong);
            img_vip.setImageResource(R.mipmap.menu_btn_shengjivip);
        }else{
            userStatus.setImageResource(R.mipmap.menu_vip_weikaitong);
            img_vip.setImageResource(R.mipmap.menu_btn_kaitongvip);
        }
    }

    // 1: 支付宝, 2: 微信
    private void updatePayWay(int i) {
        // Stores the choice before changing the highlight, so a later pay() uses it. Values other
        // than 1 or 2 are stored but change no views.
        payWayIndex = i;
        switch (i) {
            case 1:
                paySelected2.setVisibility(View.GONE);
                paySelected1.setVisibility(View.VISIBLE);
                weChatView1.setBackgroundResource(R.drawable.shape_rect_gray);
                alyView1.setBackgroundResource(R.drawable.shape_rect_bule);
                break;
            case 2:
                paySelected2.setVisibility(View.VISIBLE);
                paySelected1.setVisibility(View.GONE);
                weChatView1.setBackgroundResource(R.drawable.shape_rect_bule);
                alyView1.setBackgroundResource(R.drawable.shape_rect_gray);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setContentView() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

    @OnClick({R.id.backView, R.id.setOutView1, R.id.setOutView2, R.id.setOutView3, R.id.alyView1, R.id.weChatView1, R.id.payButton})
    public void onClickListener(View view) {
        switch (view.getId()) {
            // Back always returns RESULT_OK with isRefresh=true, whether or not anything was
            // bought.
            case R.id.backView:
                Intent intent = new Intent();
                intent.putExtra("isRefresh", true);

                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.setOutView1:
                updateSet(1);
                break;
            case R.id.setOutView2:
                updateSet(2);
                break;
            case R.id.setOutView3:
                updateSet(3);
                break;
            case R.id.weChatView1:
                updatePayWay(2);
                break;
            case R.id.alyView1:
                updatePayWay(1);
                break;
            // Paying first asks for READ_PHONE_STATE. pay() runs only when the Consumer reports
            // the permission granted; otherwise a toast says the permission is needed.
            case R.id.payButton:
                requestPermission(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if(!aBoolean)
                           showToast("支付需要相对应的权限");
                        else
                            pay();
                    }
                },"android.permission.READ_PHONE_STATE");
                break;
        }
    }

    /**
     * Slot order is the reverse of the plan constants: slot 1 selects scheme_3, slot 2 scheme_2
     * and slot 3 scheme_1. Only the price and title change; any order id already in orderInfo is
     * kept.
     */
    private void updateSet(int type) {
        switch (type) {
            case 1:
                this.orderInfo.setPrice(Products.scheme_3.price);
                this.orderInfo.setTitle(Products.scheme_3.name);
                setSelectView1.setVisibility(View.VISIBLE);
                setSelectView2.setVisibility(View.GONE);
                setSelectView3.setVisibility(View.GONE);
                break;
            case 2:
                this.orderInfo.setPrice(Products.scheme_2.price);
                this.orderInfo.setTitle(Products.scheme_2.name);
                setSelectView1.setVisibility(View.GONE);
                setSelectView2.setVisibility(View.VISIBLE);
                setSelectView3.setVisibility(View.GONE);
                break;
            case 3:
                this.orderInfo.setPrice(Products.scheme_1.price);
                this.orderInfo.setTitle(Products.scheme_1.name);
                setSelectView1.setVisibility(View.GONE);
                setSelectView2.setVisibility(View.GONE);
                setSelectView3.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Entry point for a payment, and also re-entered from orderIdComplete. A logged-out user is
     * sent to the login screen; otherwise a unique id, a bound phone and a network are all
     * required. With no order id yet it only requests one. With an id it starts Alipay, or for
     * WeChat it requests a fresh order.
     */
    private void pay() {
        if(!PROFILE.isLogin()){
            LoginActivity.startLoginActivity(this);
        }else {
            String VIPPost = PROFILE.getUniqueId(this);
            if (TextUtils.isEmpty(VIPPost)) {
                showToast("获取DEVICE_ID失败!");
                return;
            }
            String phone = PROFILE.getLoginMobileNumber();
            if (TextUtils.isEmpty(phone)) {
                showToast("手机号未绑定!");
                return;
            }
            if (!NetUtils.isNetworkAvailable(this)) {
                showToast("网络错误，请检查网络！");
                return;
            }
            // Seconds since the epoch. The same value goes into the request and into its
            // signature, which is the first 10 characters of FileUtils.md5 over a fixed prefix
            // joined to this timestamp.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            if (TextUtils.isEmpty(orderInfo.getOrderId())) {
                // First pass: shows the dialog and asks for an order id. orderIdComplete then
                // calls pay() again for Alipay or opens the WeChat page, so the dialog is
                // dismissed there or in the Alipay callbacks.
                dialog = ProgressDialog.show(this, "提示", "正在生成订单...");
                checkOderId.getOrderId("OCR图片文字识别", String.valueOf(orderInfo.getPrice()), StrUtil.VERSION_NAME(this), phone, "314", VIPPost, timestamp, FileUtils.md5("waphudunpay" + timestamp).substring(0, 10), "");
            } else {
                Map<String, String> properties;
                // Dismisses any dialog left from the order request before showing the payment one,
                // so only one stays on screen.
                dissProDialog();
                dialog = ProgressDialog.show(this, "提示", "正在支付中...");
                properties = new HashMap<>();
                if (payWayIndex == 1) {
                    requestAliPay(phone, VIPPost, timestamp, FileUtils.md5("waphudunpay" + timestamp).substring(0, 10));
                    properties.put("支付方式", "支付宝");
                } else {
                    if (!NetUtils.isWeixinAvilible(VIPActivity.this)) {
                        dissProDialog();
                        showToast("尚未安装微信！");
                        return;
                    }
                    // WeChat always gets a newly requested order, even when orderInfo already
                    // holds an id. orderIdComplete stores the new id and opens the page.
                    checkOderId.getOrderId("OCR图片文字识别", String.valueOf(orderInfo.getPrice()), StrUtil.VERSION_NAME(this), phone, "314", VIPPost, timestamp, FileUtils.md5("waphudunpay" + timestamp).substring(0, 10), "");
                    properties.put("支付方式", "微信");
                }
                // Logs the pay attempt with its channel. onSuccess logs the same event name again,
                // adding the plan price.
                MobclickAgent.onEventValue(this, "event_pay", properties, 0);
            }
        }
    }

    /**
     * Starts Alipay for the existing order id, sending the same fields as the order request.
     * Completion goes to onSuccess. A failure is posted to the UI thread before onFailed touches
     * the dialog and the toast. cancelProcessDialog only hides the progress dialog.
     */
    private void requestAliPay(String phone, String VIPPost, String timestamp, String md5) {
        AliPay aliPay = new AliPay(VIPActivity.this, new AliPay.CallBack() {
            @Override
            public void onComplete() {
                onSuccess();
            }

            @Override
            public void onFail(String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onFailed();
                    }
                });
            }

            @Override
            public void cancelProcessDialog() {
                dissProDialog();
            }
        });

        aliPay.pay("OCR图片文字识别", String.valueOf(orderInfo.getPrice()), StrUtil.VERSION_NAME(this), phone, "314", VIPPost, timestamp, md5, "", orderInfo.getOrderId());
    }

    /**
     * Callback from CheckOderId. The id must be stored first because pay() and the later status
     * checks read it from orderInfo. An empty id, or any channel but WeChat, goes back through
     * pay(), which then either requests again or starts Alipay. Only WeChat with an id dismisses
     * the dialog and opens WeChatWebPay with the returned url.
     */
    @Override
    public void orderIdComplete(String msg, String url) {
        // 微信每次支付都新建订单，支付页用的是新订单，查询支付状态也要用它
        orderInfo.setOrderId(msg);
        if (TextUtils.isEmpty(orderInfo.getOrderId()) || payWayIndex != 2)
            pay();
        else {
            dissProDialog();
            if (!NetUtils.isWeixinAvilible(VIPActivity.this)) {
                showToast("尚未安装微信！");
                return;
            }
            Intent intent = new Intent(VIPActivity.this, WeChatWebPay.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    public void orderIdFailthInfo(String msg) {
        showToast("订单号请求失败，请检查网络");
        dissProDialog();
    }

    @Override
    public void CheckStatusComplete(CheckPayStatusResponse orderId) {
        dissProDialog();
        onSuccess();
    }

    /**
     * Hands a DelayTimerServiceSend to the shared thread pool. It sends message 100004 back to
     * mHandler, which queries again.
     */
    private void reGetTime() {
        ThreadPoolWrapper.getInstance().executeThread(new DelayTimerServiceSend(mHandler, 100004));
    }

    @Override
    public void CheckStatusFailthInfo(String msg) {
        // 查询到第20次仍失败则放弃
        if(reQuestCount == 20){
            // Resetting lets a later broadcast count from 1 again. The toast tells the user the
            // VIP may still be granted later.
            reQuestCount = 1;
            dissProDialog();
            onFailed();
            Toast.makeText(this,"由于网络原因，VIP权限可能有延迟；购买20分钟后仍未开通请尝试重新登录",Toast.LENGTH_SHORT).show();
        }else {
            // Otherwise schedules another query; mHandler raises the count before sending it.
            reGetTime();
        }
    }

    /**
     * Checks for null because no dialog exists until the first payment or broadcast.
     */
    private void dissProDialog() {
        if (dialog != null) dialog.dismiss();
    }

    public void onFailed() {
        dissProDialog();
        showToast("支付失败");
    }

    /**
     * Grants VIP in PROFILE, stores the paid price, picks a base date, derives a new expiry from
     * the plan price, logs the purchase and shows a success dialog.
     */
    public void onSuccess() {
        dissProDialog();
        PROFILE.putAuth(true);
        PROFILE.putWXPrice(String.valueOf(orderInfo.getPrice()));
        Date date;
        // With no stored VIP time, the base is PROFILE.getSystemTime() with "000" appended, parsed
        // by DateUtils.getStrDateTime. Otherwise the base is the stored VIP time, so the new
        // expiry is computed from the existing one.
        if(TextUtils.isEmpty(PROFILE.getVIPTime())) {
            date = DateUtils.getStrDateTime(PROFILE.getSystemTime()+"000");
        }else {
            date = new Date(DateUtils.parseLongTime(PROFILE.getVIPTime()));
        }
        // The plan is found by its price: scheme_1 passes the base to DateUtils.lastMonthTime,
        // scheme_2 to lastYearTime and scheme_3 to lastThreeYearTime. The result is stored only
        // when it is non-empty. If two plans shared a price, the first match would win.
        if(Products.scheme_1.price == orderInfo.getPrice()){
            String lastMonth = DateUtils.lastMonthTime(date);
            if(!TextUtils.isEmpty(lastMonth)) PROFILE.putVIPTime(lastMonth);
        }else if(Products.scheme_2.price == orderInfo.getPrice()){
            String lastYear = DateUtils.lastYearTime(date);
            if(!TextUtils.isEmpty(lastYear)) PROFILE.putVIPTime(lastYear);
        }else if(Products.scheme_3.price == orderInfo.getPrice()){
            String lastThreeYear = DateUtils.lastThreeYearTime(date);
            if(!TextUtils.isEmpty(lastThreeYear)) PROFILE.putVIPTime(lastThreeYear);
        }else{
            // A price that matches no plan undoes putAuth(true) above, though putWXPrice has
            // already stored the price.
            PROFILE.putAuth(false);
        }
        Map<String, String> properties = new HashMap<>();
        if (payWayIndex == 1) {
            properties.put("支付方式", "支付宝");
        } else {
            properties.put("支付方式", "微信");
        }
        properties.put("套餐价格", String.valueOf(orderInfo.getPrice()));
        MobclickAgent.onEventValue(VIPActivity.this, "event_pay", properties, 0);
        // Leaving waits for the user to confirm the success dialog. PayResultActivity then opens
        // with whereFrom=VIPActivity, and this screen finishes.
        new IDialog.Builder(this).setMsg("支付成功").setNegativeButton("确定", new IDialog.onNegativeListener() {
            @Override
            public void onNegative(AlertDialog dialog) {
                Intent intent = new Intent(VIPActivity.this, PayResultActivity.class);
                intent.putExtra("whereFrom", "VIPActivity");
                startActivity(intent);
                finish();
            }
        }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver lives as long as the activity.
        unregisterReceiver(resultReceiver);
    }

    private void registerReceiver() {
        resultReceiver = new WXResultReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_WX_PAY_BACK);
        registerReceiver(resultReceiver,intentFilter);
    }

    /**
     * Handles the WeChat return broadcast by showing a verification dialog and starting the first
     * status query for the stored order id. Results come back through CheckStatusComplete or
     * CheckStatusFailthInfo.
     */
    class WXResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dialog = ProgressDialog.show(VIPActivity.this, "提示", "支付校验中...");
            api.getCheckStatus(orderInfo.getOrderId());
        }
    }
}
