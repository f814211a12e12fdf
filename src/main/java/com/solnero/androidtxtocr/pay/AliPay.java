/*
 * Runs an Alipay payment in two steps: pay asks the backend for a signed order string through
 * NetWorks.json, then payV2 passes that string to the Alipay SDK's PayTask on a pool thread. The
 * caller's progress dialog is closed through cancelProcessDialog as soon as the backend answers or
 * fails, before the SDK starts.
 */
package com.solnero.androidtxtocr.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.solnero.androidtxtocr.net.NetWorks;
import com.solnero.androidtxtocr.net.ThreadPoolWrapper;
import com.solnero.androidtxtocr.util.JsonUtils;

import io.reactivex.functions.Consumer;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付：向后端取签名后的订单信息，在子线程调起支付宝，onComplete 在主线程回调
 */
public class AliPay {

    public interface CallBack {
        void onComplete();

        void onFail(String msg);

        void cancelProcessDialog();
    }

    private final Activity activity;
    private final CallBack callBack;

    public AliPay(Activity activity, CallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
    }

    public void pay(String title, String price, String version, String phone, String soft, String deviceId,
                    String timestamp, String sign, String extra, String orderId) {
        NetWorks.json(NetWorks.getApi().alipay(title, price, version, phone, soft, deviceId, timestamp, sign, extra, orderId))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) {
                        // Closed first in both callbacks, so the dialog is gone before either the
                        // SDK screen or a failure message appears.
                        callBack.cancelProcessDialog();
                        String orderStr = JsonUtils.getJsonValue(json, "orderstr");
                        // With no orderstr the SDK is not started, and the backend's message goes
                        // to onFail.
                        if (TextUtils.isEmpty(orderStr)) {
                            callBack.onFail(JsonUtils.getJsonValue(json, "message"));
                        } else {
                            payV2(orderStr);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        callBack.cancelProcessDialog();
                        callBack.onFail(e.getMessage());
                    }
                });
    }

    private void payV2(final String orderStr) {
        ThreadPoolWrapper.getInstance().executeThread(new Runnable() {
            @Override
            public void run() {
                // PayTask.payV2 blocks until the payment flow ends, so it runs on a pool thread
                // and not the main thread; the true argument lets the SDK show its own loading
                // indicator.
                Map<String, String> result = new PayTask(activity).payV2(orderStr, true);
                // Only resultStatus "9000" leads to onComplete; every other status reports the
                // SDK's memo text.
                if ("9000".equals(result.get("resultStatus"))) {
                    // onComplete is moved back to the UI thread so the caller can update views
                    // from it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onComplete();
                        }
                    });
                } else {
                    callBack.onFail(result.get("memo"));
                }
            }
        });
    }
}
