/*
 * Carries a product's catalog data and its cart state in one object, through plain getter and
 * setter pairs with no logic. Most catalog values, including flags, prices and counts, are kept as
 * the text they arrive in; Ordercount and stock are ints that start at 0. product_type, price,
 * Ordercount, newCode, natures and standerBeanDetails are public, so a direct write and the
 * matching setter change the same value. Getters return the stored objects themselves, never
 * copies.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One product, filled by hand from the product list replies, and also used as a cart line (then
 * Ordercount, price, newCode and standerBeanDetails describe the chosen specification). It travels
 * in Bundles, so it and everything it holds must stay Serializable.
 */
public class ProductBean implements Serializable {

    /**
     * "1" plain, "2" with specifications, "3" combo.
     */
    public String product_type;
    /**
     * Price of the chosen specification (cart line).
     */
    public String price;
    /**
     * Count in the cart.
     */
    public int Ordercount;
    /**
     * Code of the chosen specification combination (cart line).
     */
    public String newCode;
    /**
     * This is null until set through setNatures or by direct assignment.
     */
    public Natures natures;
    /**
     * Stored by reference. getStanderBeanDetails hands back this same list, so edits through it
     * change this product.
     */
    public List<StanderBeanDetail> standerBeanDetails;
    /**
     * This product-level code is separate from newCode, which names the chosen specification
     * combination.
     */
    private String code;
    private String product_id;
    private String type_id;
    private String second_type_id;
    private String name;
    private String img_url;
    private String status;
    private String unit;
    private String description;
    /**
     * box_nums and box_price are both text, so code that multiplies them must parse each one and
     * handle null or empty values.
     */
    private String box_nums;
    private String box_price;
    private String hot_order;
    /**
     * Every is_ flag is a string, so test it by comparing text with equals rather than treating it
     * as a boolean.
     */
    private String is_hot;
    private String is_discount;
    private String is_modify_price;
    private String is_stock;
    private String is_score;
    private String is_present;
    private String is_vip_price;
    private String waiter_profit;
    private String combos_type;
    private String child_specification_id;
    private String secondName;
    /**
     * This is a primitive int, so a stock that was never set reads as 0, not null.
     */
    private int stock;
    /**
     * specifications and combos are null until set, and their getters return these same lists.
     */
    private List<SpecificationsBean> specifications;
    private List<CombosBean> combos;
    /**
     * The values are boxed Integers, so get on an absent key returns null, and unboxing that into
     * an int throws. The map set here must be Serializable (a HashMap is), because the product is
     * serialized with it.
     */
    private Map<String, Integer> mCountMap;
    /**
     * This map must also be Serializable. A lookup on a missing key returns null.
     */
    private Map<String, TextbeanDetail> mMapAdapter;

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the public Ordercount field, so a direct write to that field shows here at once.
     */
    public int getOrdercount() {
        return Ordercount;
    }

    /**
     * There is no range check, so zero or negative counts are stored exactly as given.
     */
    public void setOrdercount(int ordercount) {
        this.Ordercount = ordercount;
    }

    public Natures getNatures() {
        return natures;
    }

    public void setNatures(Natures natures) {
        this.natures = natures;
    }

    public List<StanderBeanDetail> getStanderBeanDetails() {
        return standerBeanDetails;
    }

    public void setStanderBeanDetails(List<StanderBeanDetail> standerBeanDetails) {
        this.standerBeanDetails = standerBeanDetails;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setSecond_type_id(String second_type_id) {
        this.second_type_id = second_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBox_nums() {
        return box_nums;
    }

    public void setBox_nums(String box_nums) {
        this.box_nums = box_nums;
    }

    public String getBox_price() {
        return box_price;
    }

    public void setBox_price(String box_price) {
        this.box_price = box_price;
    }

    public String getHot_order() {
        return hot_order;
    }

    public void setHot_order(String hot_order) {
        this.hot_order = hot_order;
    }

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }

    public String getIs_discount() {
        return is_discount;
    }

    public void setIs_discount(String is_discount) {
        this.is_discount = is_discount;
    }

    public String getIs_modify_price() {
        return is_modify_price;
    }

    public void setIs_modify_price(String is_modify_price) {
        this.is_modify_price = is_modify_price;
    }

    public String getIs_stock() {
        return is_stock;
    }

    public void setIs_stock(String is_stock) {
        this.is_stock = is_stock;
    }

    public String getIs_score() {
        return is_score;
    }

    public void setIs_score(String is_score) {
        this.is_score = is_score;
    }

    public String getIs_present() {
        return is_present;
    }

    public void setIs_present(String is_present) {
        this.is_present = is_present;
    }

    public String getIs_vip_price() {
        return is_vip_price;
    }

    public void setIs_vip_price(String is_vip_price) {
        this.is_vip_price = is_vip_price;
    }

    public String getWaiter_profit() {
        return waiter_profit;
    }

    public void setWaiter_profit(String waiter_profit) {
        this.waiter_profit = waiter_profit;
    }

    public String getCombos_type() {
        return combos_type;
    }

    public void setCombos_type(String combos_type) {
        this.combos_type = combos_type;
    }

    public String getChild_specification_id() {
        return child_specification_id;
    }

    public void setChild_specification_id(String child_specification_id) {
        this.child_specification_id = child_specification_id;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public int getStock() {
        return stock;
    }

    /**
     * Stores any int unchecked, including negative values.
     */
    public void setStock(int stock) {
        this.stock = stock;
    }

    public List<SpecificationsBean> getSpecifications() {
        return specifications;
    }

    public void setSpecifications(List<SpecificationsBean> specifications) {
        this.specifications = specifications;
    }

    public List<CombosBean> getCombos() {
        return combos;
    }

    public void setCombos(List<CombosBean> combos) {
        this.combos = combos;
    }

    /**
     * Returns the stored map itself, or null if it was never set.
     */
    public Map<String, Integer> getmCountMap() {
        return mCountMap;
    }

    public void setmCountMap(Map<String, Integer> mCountMap) {
        this.mCountMap = mCountMap;
    }

    public Map<String, TextbeanDetail> getmMapAdapter() {
        return mMapAdapter;
    }

    /**
     * Keeps the caller's map reference, so later changes the caller makes to that map show through
     * getmMapAdapter.
     */
    public void setmMapAdapter(Map<String, TextbeanDetail> mMapAdapter) {
        this.mMapAdapter = mMapAdapter;
    }
}
