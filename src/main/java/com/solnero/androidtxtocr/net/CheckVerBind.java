/*
 * Sends a bind request for a phone number and passes the server's message field to VerCallback
 * unchanged on the main thread, so the caller compares it with the expected results itself.
 */
package com.solnero.androidtxtocr.net;

import android.content.Context;

import com.solnero.androidtxtocr.util.JsonUtils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/** 绑定手机号：结果 success / existed / 短信验证码错误，请求失败时为 null */
public class CheckVerBind {

    public interface VerCallback {
        void verStatus(String status);
    }

    private final VerCallback callback;

    public CheckVerBind(Context context, VerCallback callback) {
        this.callback = callback;
    }

    public void checkVerificationCode(String phone, String loginPhone, String deviceId, String soft, String smsCode) {
        NetWorks.json(NetWorks.getApi().bind(phone, loginPhone, deviceId, soft, smsCode)).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject json) {
                callback.verStatus(JsonUtils.getJsonValue(json, "message"));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Any request or parsing failure reports null, so callers must handle a null
                // status.
                callback.verStatus(null);
            }
        });
    }
}
