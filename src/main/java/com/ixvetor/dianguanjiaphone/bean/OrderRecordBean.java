/*
 * Models the change-history reply. getData yields DataBean entries, each with a product name, a
 * count, an add-or-remove type and a list of CombosBean children. There are no setters.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.order.detail.modify.history.get: the dishes added to or removed from an order.
 */
public class OrderRecordBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String product_name;
        private String num;
        /**
         * "A" = added, anything else = removed.
         */
        private String type;
        /**
         * This is null unless populated, so check it before iterating.
         */
        private List<CombosBean> combos;

        public String getProduct_name() {
            return product_name;
        }

        public String getNum() {
            return num;
        }

        public String getType() {
            return type;
        }

        public List<CombosBean> getCombos() {
            return combos;
        }

        public static class CombosBean {

            private String product_name;
            /**
             * The child count is text. It is named product_number here but num on DataBean.
             */
            private String product_number;

            public String getProduct_name() {
                return product_name;
            }

            public String getProduct_number() {
                return product_number;
            }
        }
    }
}
