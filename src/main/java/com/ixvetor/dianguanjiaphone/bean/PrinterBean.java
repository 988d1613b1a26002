package com.ixvetor.dianguanjiaphone.bean;

/**
 * One printer of the shop's printer list.
 */
public class PrinterBean {

    public String name;
}
