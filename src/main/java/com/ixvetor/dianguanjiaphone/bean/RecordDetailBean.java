/*
 * Holds one direct-receipt payment: order number, amount, pay way, time and status, all as text.
 * If data is absent, getData() is null.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * Reply of the direct-receipt payment detail.
 */
public class RecordDetailBean extends JsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Serializable: it is handed to BackCashActivity in a Bundle. status "0" = unpaid.
     */
    public static class DataBean implements Serializable {

        /**
         * Every field is a String, which keeps the class serializable; a non-serializable field
         * would break the Bundle hand-off.
         */
        private String order_no;
        private String pay_money;
        private String pay_way;
        private String create_time;
        private String status;

        public String getOrder_no() {
            return order_no;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getPay_way() {
            return pay_way;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getStatus() {
            return status;
        }
    }
}
