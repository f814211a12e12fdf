package com.solnero.androidtxtocr.bean;

/** 支付状态查询结果 */
public class CheckPayStatusResponse {
}
