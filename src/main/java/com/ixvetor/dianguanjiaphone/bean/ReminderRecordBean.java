package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.order.urge.request.list.get: the urge requests of an order.
 */
public class ReminderRecordBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * "Full" = the whole order was urged, otherwise one dish.
         */
        private String type;
        private String product_name;
        private String product_size;
        private String handle_time;

        public String getType() {
            return type;
        }

        public String getProduct_name() {
            return product_name;
        }

        public String getProduct_size() {
            return product_size;
        }

        public String getHandle_time() {
            return handle_time;
        }
    }
}
