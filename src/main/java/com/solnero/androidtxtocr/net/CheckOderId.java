/*
 * Requests an order id from the backend's order endpoint and reports the outcome through
 * OrderIdCallBack, on the main thread because NetWorks.json observes there.
 */
package com.solnero.androidtxtocr.net;

import com.solnero.androidtxtocr.util.JsonUtils;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

/** 向后端申请订单号 */
public class CheckOderId {

    public interface OrderIdCallBack {
        void orderIdComplete(String orderId, String url);

        void orderIdFailthInfo(String msg);
    }

    private final OrderIdCallBack callBack;

    public CheckOderId(OrderIdCallBack callBack) {
        this.callBack = callBack;
    }

    public void getOrderId(String title, String price, String version, String phone, String soft, String deviceId,
                           String timestamp, String sign, String extra) {
        // The response code 10000 is the only one treated as success and yields the orderid and
        // url fields; any other code passes the server's message to orderIdFailthInfo.
        NetWorks.json(NetWorks.getApi().order(title, price, version, phone, soft, deviceId, timestamp, sign, extra))
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject json) {
                        if (JsonUtils.getJsonIntValue(json, "code") == 10000) {
                            callBack.orderIdComplete(JsonUtils.getJsonValue(json, "orderid"), JsonUtils.getJsonValue(json, "url"));
                        } else {
                            callBack.orderIdFailthInfo(JsonUtils.getJsonValue(json, "message"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Network failures, non-2xx HTTP statuses and bodies that are not JSON all
                        // end here, and the throwable's message can be null.
                        callBack.orderIdFailthInfo(e.getMessage());
                    }
                });
    }
}
