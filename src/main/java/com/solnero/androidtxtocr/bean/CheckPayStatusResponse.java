package com.solnero.androidtxtocr.bean;

/** 支付状态查询结果 */
public class CheckPayStatusResponse {

    private final String orderId;
    private final String status;

    public CheckPayStatusResponse(String orderId, String status) {
        this.orderId = orderId;
        this.status = status;
    }
}
