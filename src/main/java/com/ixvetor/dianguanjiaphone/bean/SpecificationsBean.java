package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * One specification (size) of a product with its own price, member price, score and stock.
 * Serializable because ProductBean carries a list of these through Bundles.
 */
public class SpecificationsBean implements Serializable {

    private String id;
    private String pid;
    private String name;
    private String price;
    private String vip_price;
    private String score;
    private String stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVip_price() {
        return vip_price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
