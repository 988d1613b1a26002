package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.order.pay: the payment order name and, for QR payments, the code to show.
 */
public class OrderpayBean extends JsonBean {

    public String ordername;
    public String qrcode;
}
