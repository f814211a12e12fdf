// Stand-in for the Alipay SDK: billing stand-in, answers unpaid unless a test asks otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean answerPaid;

    public PayTask(Activity activity) { }

    /** Tests only: makes payV2 answer paid. */
    public static void answerPaidForTest(boolean paid) { answerPaid = paid; }

    /**
     * Ignores showPayLoading and opens no pay screen, unlike the real SDK.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (answerPaid) return answer("9000", "支付成功", orderInfo);
        return answer("6001", "用户中途取消", "");
    }

    private static Map<String, String> answer(String status, String memo, String result) {
        Map<String, String> m = new HashMap<>();
        m.put("resultStatus", status);
        m.put("memo", memo);
        m.put("result", result);
        return m;
    }
}
