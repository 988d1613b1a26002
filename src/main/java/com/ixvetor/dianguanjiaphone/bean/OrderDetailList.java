/*
 * Holds one order line and its combo children as plain values set through setters, with no logic
 * of its own. The combo children can be kept two ways: as raw text in combos_json or as parsed
 * objects in combosBeen. The two are stored separately, so setting one never updates the other,
 * and a caller that fills one must keep the other in step itself. product_name, natures_name, num,
 * price and specification are public, so reading or writing them directly changes the same value
 * the accessors use. CombosBeans is a static nested class, so it holds no link to an outer line.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One line (dish) of an order detail, filled by hand from the JSON. Lists of these travel in
 * Bundles, so it and CombosBeans must stay Serializable. combos_json is the raw JSON text of the
 * combo children; combosBeen holds them once parsed.
 */
public class OrderDetailList implements Serializable {

    public String product_name;
    public String natures_name;
    /**
     * The quantity is kept as the text it was set with, so any arithmetic must parse it first and
     * be ready for null or empty text.
     */
    public String num;
    /**
     * The amount is also text. It is kept apart from price1, which has its own setter.
     */
    public String price;
    public String specification;
    private String product_id;
    private String price1;
    private String type_id;
    private String product_type;
    private String detail_id;
    private String img;
    private String size;
    private String is_nature;
    private String combos_json;
    /**
     * This is null until setCombosBeen is called, because the field has no initializer.
     */
    private List<CombosBeans> combosBeen;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setNatures_name(String natures_name) {
        this.natures_name = natures_name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setPrice1(String price1) {
        this.price1 = price1;
    }

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getDetail_id() {
        return detail_id;
    }

    public void setDetail_id(String detail_id) {
        this.detail_id = detail_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setIs_nature(String is_nature) {
        this.is_nature = is_nature;
    }

    public String getCombos_json() {
        return combos_json;
    }

    public void setCombos_json(String combos_json) {
        this.combos_json = combos_json;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up on this line.
     */
    public List<CombosBeans> getCombosBeen() {
        return combosBeen;
    }

    /**
     * Keeps the caller's reference. Passing null clears the parsed children but leaves combos_json
     * untouched.
     */
    public void setCombosBeen(List<CombosBeans> combosBeen) {
        this.combosBeen = combosBeen;
    }

    /**
     * One child product of a combo line.
     */
    public static class CombosBeans implements Serializable {

        /**
         * Only child_product_name, product_num and child_product_type_id have getters. The ids
         * above them can only be set.
         */
        private String detail_id;
        private String product_id;
        private String child_product_id;
        private String child_product_name;
        /**
         * The child's count is text, like num on the outer line.
         */
        private String product_num;
        private String child_product_type_id;

        public void setDetail_id(String detail_id) {
            this.detail_id = detail_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public void setChild_product_id(String child_product_id) {
            this.child_product_id = child_product_id;
        }

        public String getChild_product_name() {
            return child_product_name;
        }

        public void setChild_product_name(String child_product_name) {
            this.child_product_name = child_product_name;
        }

        public String getProduct_num() {
            return product_num;
        }

        public void setProduct_num(String product_num) {
            this.product_num = product_num;
        }

        public String getChild_product_type_id() {
            return child_product_type_id;
        }

        public void setChild_product_type_id(String child_product_type_id) {
            this.child_product_type_id = child_product_type_id;
        }
    }
}
