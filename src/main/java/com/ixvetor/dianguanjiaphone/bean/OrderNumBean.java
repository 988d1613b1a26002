package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.order.add: the number of the new order.
 */
public class OrderNumBean extends JsonBean {

    private String order_no;

    public String getOrder_no() {
        return order_no;
    }
}
