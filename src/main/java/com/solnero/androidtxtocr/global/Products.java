/*
 * Defines the three fixed VIP plans as shared constants; the constructor is package-private, so
 * code outside this package cannot create other plans.
 */
package com.solnero.androidtxtocr.global;

/** VIP套餐，名称与价格（元）同开通VIP页面 */
public class Products {

    /**
     * Prices are whole yuan: 18, 68 and 128.
     */
    public static final Product scheme_1 = new Product("1个月VIP", 18);
    public static final Product scheme_2 = new Product("1年VIP", 68);
    public static final Product scheme_3 = new Product("3年VIP", 128);

    public static class Product {
        public final String name;
        public final int price;

        Product(String name, int price) {
            this.name = name;
            this.price = price;
        }
    }
}
