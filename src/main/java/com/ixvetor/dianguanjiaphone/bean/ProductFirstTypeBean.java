/*
 * Holds a category's type_id and display name as public strings that the JSON reply fills.
 */
package com.ixvetor.dianguanjiaphone.bean;

/**
 * One product category.
 */
public class ProductFirstTypeBean {

    public String type_id;
    public String name;

    public String getType_id() {
        return type_id;
    }

    public String getName() {
        return name;
    }
}
