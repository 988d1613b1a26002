/*
 * Public String fields, null until set; being Serializable, an instance can pass through Java
 * serialization as one object.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

public class VIPBeanDetail implements Serializable{


    public String id;
    public String name;
    public String mobile;
    public String vip;
    public String avatar;
    public String balance;
    public String score;
    public String consume_amount;
    public String score_use;
    public String status;
}
