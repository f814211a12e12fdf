/*
 * Asks the backend for the status of an order and tells CheckStatusCallBack on the main thread
 * whether it has been paid.
 */
package com.solnero.androidtxtocr.net;

import com.solnero.androidtxtocr.bean.CheckPayStatusResponse;
import com.solnero.androidtxtocr.util.JsonUtils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/** 查询订单支付状态 */
public class WeChatPayH5 {

    public interface CheckStatusCallBack {
        void CheckStatusComplete(CheckPayStatusResponse response);

        void CheckStatusFailthInfo(String msg);
    }

    private final CheckStatusCallBack callBack;

    public WeChatPayH5(CheckStatusCallBack callBack) {
        this.callBack = callBack;
    }

    public void getCheckStatus(String orderId) {
        NetWorks.json(NetWorks.getApi().payStatus(orderId)).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject json) {
                String status = JsonUtils.getJsonValue(json, "status");
                // Only the exact status "paid" counts as paid, and the success response carries no
                // data; any other or missing status is reported as a failure with the server's
                // message.
                if ("paid".equals(status)) {
                    callBack.CheckStatusComplete(new CheckPayStatusResponse());
                } else {
                    callBack.CheckStatusFailthInfo(JsonUtils.getJsonValue(json, "message"));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                // Network, HTTP status and JSON errors also land in CheckStatusFailthInfo,
                // possibly with a null message.
                callBack.CheckStatusFailthInfo(e.getMessage());
            }
        });
    }
}
