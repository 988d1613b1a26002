package com.ixvetor.dianguanjiaphone.bean;

/**
 * A payment way offered on the receipt screen: its label and icon resource.
 */
public class PaywayBean {

    public String way;
    public int icon;

    public PaywayBean(String way, int icon) {
        this.way = way;
        this.icon = icon;
    }
}
