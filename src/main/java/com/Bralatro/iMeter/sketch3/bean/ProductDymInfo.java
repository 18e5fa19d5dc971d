/*
 * Plain holder whose public string fields store one product's id, icon, price, intro, name, type
 * and web value.
 */
package com.Bralatro.iMeter.sketch3.bean;

public class ProductDymInfo {
    //商品类:展示商品信息
    public String product_id;
    public String product_icon;
    public String product_price;
    public String product_intro;
    public String product_name;
    public String product_type;
    public String product_web;
}
