/*
 * Holds a list of refund records with their ids, times, cause, amounts and status, all as Strings.
 * If the reply carries no data key, getData() stays null and callers must check it. The last
 * DataBean's refund_no is the key for the next page.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the refund record list (paged by the last refund_no).
 */
public class RebackOrderBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One refund. Serializable: it is handed to BackDetailActivity in a Bundle.
     */
    public static class DataBean implements Serializable {

        /**
         * Serializable only works while every field is serializable; all of them are Strings, so
         * adding a field of another type could break passing a DataBean through a Bundle.
         */
        private String refund_no;
        private String pay_no;
        private String out_trade_no;
        private String create_time;
        private String finish_time;
        private String cause;
        /**
         * Amounts stay as the server's text, so comparing or summing them needs parsing.
         */
        private String pay_money;
        private String money;
        private String status;

        public String getRefund_no() {
            return refund_no;
        }

        public String getPay_no() {
            return pay_no;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public String getCause() {
            return cause;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getMoney() {
            return money;
        }

        public String getStatus() {
            return status;
        }
    }
}
