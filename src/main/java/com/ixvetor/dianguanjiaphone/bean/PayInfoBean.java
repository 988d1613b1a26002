/*
 * Holds the packages for sale as DataBean entries, each with an id, a name and a price as text.
 * They can be read only through getters.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.system.product.list.get: the version packages that can be bought.
 */
public class PayInfoBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;
        /**
         * Parse before any arithmetic, and handle null or empty text.
         */
        private String price;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }
    }
}
