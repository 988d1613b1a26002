package com.ixvetor.dianguanjiaphone.bean;

/**
 * Result of a product list request; callers parse the products themselves and keep only the code
 * and info here.
 */
public class ProductListBean extends JsonBean {
}
