package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Extends JsonBean with a public list of OrderBean and a takeout_num string.
 */
public class OrderBeanList extends JsonBean implements Serializable {
    public List<OrderBean> data;
    public String takeout_num;
}
