/*
 * Adds one public data field, a VIPBeanDetail, to whatever JsonBean declares.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class VIPBeanDetailList extends JsonBean {
    public VIPBeanDetail data;
}
