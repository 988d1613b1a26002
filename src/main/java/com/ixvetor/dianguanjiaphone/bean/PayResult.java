package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * Reply of ixvetor.receipt.order.pay.status.get; status "1" = paid. paycount is filled on the client
 * before the result is handed to PayResultActivity.
 */
public class PayResult implements Serializable {

    public String code;
    public String info;
    public String status;
    public String finsih_time;
    public String pay_way;
    public String paycount;
}
