/*
 * Describes one child entry of a combo product as plain String fields, with setters for all eight
 * fields and getters for six. It can therefore be read from a reply or built in code, then carried
 * in a Bundle with its parent product.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * One child product of a combo (package) product. Serializable because ProductBean carries a list
 * of these through Bundles.
 */
public class CombosBean implements Serializable {

    /**
     * Number and price are Strings too, so any quantity or total needs parsing first, and a null
     * or non-numeric value is left for the caller to handle; adding a field of a type that is not
     * Serializable would make writing the parent into a Bundle throw.
     */
    private String product_id;
    private String child_product_id;
    private String child_specification_id;
    private String product_number;
    private String product_name;
    private String product_image;
    private String product_price;
    private String specification_name;

    public String getChild_product_id() {
        return child_product_id;
    }

    public String getChild_specification_id() {
        return child_specification_id;
    }

    public String getProduct_number() {
        return product_number;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setChild_product_id(String child_product_id) {
        this.child_product_id = child_product_id;
    }

    public void setChild_specification_id(String child_specification_id) {
        this.child_specification_id = child_specification_id;
    }

    public void setProduct_number(String product_number) {
        this.product_number = product_number;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public void setSpecification_name(String specification_name) {
        this.specification_name = specification_name;
    }
}
