package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.order.fullinfo.get: code, info and the order in data (filled by hand).
 */
public class OrderDetailListBean extends JsonBean {

    public OrderDetailBean data;

    public void setData(OrderDetailBean data) {
        this.data = data;
    }
}
