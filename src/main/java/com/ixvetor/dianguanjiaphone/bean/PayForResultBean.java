package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.receipt.order.add for a scanned payment code.
 */
public class PayForResultBean extends JsonBean {

    private String ordername;

    public String getOrdername() {
        return ordername;
    }
}
