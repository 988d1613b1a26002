package com.ixvetor.dianguanjiaphone.bean;

/**
 * One direct-receipt payment record. status: "0" unpaid, "1" paid, "2" refund under review,
 * "3" refunded, "4" refunding.
 */
public class PayRecordeBean {

    public String order_no;
    public String pay_money;
    public String create_time;
    public String pay_way;
    public String status;
}
