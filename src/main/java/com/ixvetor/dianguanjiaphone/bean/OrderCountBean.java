package com.ixvetor.dianguanjiaphone.bean;

/**
 * Extends JsonBean with one public data field holding order counts.
 */
public class OrderCountBean extends JsonBean {
    public OrderCountBeandetail data;
}
