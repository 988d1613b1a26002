/*
 * Holds four public String fields with no accessors, each null until assigned.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class payResultBean {
    public String code;
    public String info;
    public String pay_status;
    public String pay_way;

}
