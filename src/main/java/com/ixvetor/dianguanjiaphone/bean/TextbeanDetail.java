package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * One choice of a product specification or nature (attribute): id, name, shown value, price, member
 * price and stock. Serializable because Natures and StanderBeanDetail hold these and travel in
 * Bundles.
 */
public class TextbeanDetail implements Serializable {

    private String id;
    private String name;
    private String value;
    private String price;
    private String vipprice;
    private String stock;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }
}
