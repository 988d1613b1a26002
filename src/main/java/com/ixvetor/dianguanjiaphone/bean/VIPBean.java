/*
 * Holds eight public String fields with no accessors; each stays null until assigned.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class VIPBean {

    public String id;
    public String name;
    public String mobile;
    public String vip;
    public String avatar;
    public String balance;
    public String score;
    public String status;
}
