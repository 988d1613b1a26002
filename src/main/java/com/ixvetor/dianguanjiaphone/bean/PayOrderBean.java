/*
 * Lists payment orders. Each DataBean gives a creation time in seconds, an order number and a paid
 * amount as text.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the payment order list.
 */
public class PayOrderBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Unix seconds.
         */
        private long create_time;
        private String order_no;
        /**
         * The amount is a string, not a number.
         */
        private String pay_amt;

        /**
         * Multiply by 1000 before passing to Date or other millisecond APIs. A missing value reads
         * as 0.
         */
        public long getCreate_time() {
            return create_time;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getPay_amt() {
            return pay_amt;
        }
    }
}
