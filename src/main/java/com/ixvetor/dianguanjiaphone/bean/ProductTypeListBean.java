package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.product.type.list: the shop's product categories.
 */
public class ProductTypeListBean extends JsonBean {

    public List<ProductFirstTypeBean> data;
}
