package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.receipt.order.add: the payment order name and, for QR payments, the code to show.
 */
public class PayBean extends JsonBean {

    public String ordername;
    public String qrcode;
}
