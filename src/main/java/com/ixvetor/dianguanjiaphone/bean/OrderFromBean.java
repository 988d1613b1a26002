package com.ixvetor.dianguanjiaphone.bean;

/**
 * One row of a statistics list (order source or payment way): name, amount and percent, built on
 * the client.
 */
public class OrderFromBean {

    private String name;
    private String price;
    private String percent;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getPercent() {
        return percent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
