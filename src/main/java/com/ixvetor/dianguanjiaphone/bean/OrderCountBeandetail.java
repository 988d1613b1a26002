package com.ixvetor.dianguanjiaphone.bean;

/**
 * Four public strings, three counts and server_time, all null until set.
 */
public class OrderCountBeandetail {
    public String forhere_num;
    public String takeout_num;
    public String thirdparty_num;
    public String server_time;
}
