/*
 * Holds one specification entry with a name, price, vip_price, stock and score, each kept as a
 * string, as the sample above the fields shows.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class SpecificationsNewBean {

    /**
     * name : 小小份
     * price : 1.00
     * vip_price : 0.00
     * stock : 2
     * score : 0.01
     */

    private String name;
    private String price;
    private String vip_price;
    /**
     * stock arrives as text such as "2", so comparing it with a requested count needs
     * Integer.parseInt first, and a blank value would make that call throw.
     */
    private String stock;
    private String score;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getVip_price() {
        return vip_price;
    }

    public String getStock() {
        return stock;
    }

    public String getScore() {
        return score;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setVip_price(String vip_price) {
        this.vip_price = vip_price;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
