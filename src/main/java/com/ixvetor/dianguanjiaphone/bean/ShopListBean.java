/*
 * Adds a public list of ShopBean entries, under data, to what JsonBean holds.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

public class ShopListBean extends JsonBean implements Serializable {

    public List<ShopBean> data;

}
