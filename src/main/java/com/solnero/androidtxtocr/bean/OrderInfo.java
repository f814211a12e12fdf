/*
 * Holds one order's title, price, id and link, all set in the constructor and changeable later
 * through setters; the price is an int, as in Products.Product.
 */
package com.solnero.androidtxtocr.bean;

public class OrderInfo {

    private String title;
    private int price;
    private String orderId;
    private String url;

    public OrderInfo(String title, int price, String orderId, String url) {
        this.title = title;
        this.price = price;
        this.orderId = orderId;
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
