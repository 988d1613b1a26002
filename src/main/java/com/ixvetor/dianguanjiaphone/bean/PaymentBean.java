/*
 * Wraps one TotalDataBean that holds a takings figure as text for each of alipay, wechat, balance,
 * cash and zengsong. There are no setters.
 */
package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of the income.count statistic: takings per payment way in total_data.
 */
public class PaymentBean extends JsonBean {

    /**
     * This is null unless populated, so check it before calling its getters.
     */
    private TotalDataBean total_data;

    public TotalDataBean getTotal_data() {
        return total_data;
    }

    public static class TotalDataBean {

        /**
         * Each amount is text. Parse the amounts before adding them, because + on strings joins
         * them instead of summing.
         */
        private String alipay;
        private String wechat;
        private String balance;
        private String cash;
        private String zengsong;

        public String getAlipay() {
            return alipay;
        }

        public String getWechat() {
            return wechat;
        }

        public String getBalance() {
            return balance;
        }

        public String getCash() {
            return cash;
        }

        public String getZengsong() {
            return zengsong;
        }
    }
}
