/*
 * Holds a list reply of per-staff figures: code and info, an int count, and DataBean rows. Each
 * row has a waiter_id, realname, headimg and order totals. count is an int, so an unset value
 * reads as 0, whereas TCardStatusBean keeps its count as a String. Row amounts stay as text and
 * must be parsed before summing.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class StarCashierBean {

    private String code;
    private String info;
    /**
     * Nothing ties count to data.size(), so read it as the reply states it, not as the list
     * length.
     */
    private int count;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public int getCount() {
        return count;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * order_total, real_total and profit are separate strings, and none is computed from the
     * others here.
     */
    public static class DataBean {

        private String waiter_id;
        private String realname;
        private String headimg;
        private String order_total;
        private String real_total;
        /**
         * order_num is text, so sorting rows by it without parsing puts "10" before "9".
         */
        private String order_num;
        private String profit;

        public String getWaiter_id() {
            return waiter_id;
        }

        public String getRealname() {
            return realname;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getOrder_total() {
            return order_total;
        }

        public String getReal_total() {
            return real_total;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getProfit() {
            return profit;
        }

        public void setWaiter_id(String waiter_id) {
            this.waiter_id = waiter_id;
        }

        public void setRealname(String realname) {
            this.realname = realname;
        }

        public void setHeadimg(String headimg) {
            this.headimg = headimg;
        }

        public void setOrder_total(String order_total) {
            this.order_total = order_total;
        }

        public void setReal_total(String real_total) {
            this.real_total = real_total;
        }

        public void setOrder_num(String order_num) {
            this.order_num = order_num;
        }

        public void setProfit(String profit) {
            this.profit = profit;
        }
    }
}
