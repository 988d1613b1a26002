/*
 * Holds a code, an info string and a list of DataBean records, each with ten String fields
 * covering ids, order and payment numbers, types, status, two times and an amount. There is no
 * logic: every value is stored and returned as given, and all stay null until set.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class VipConsumeBean {


    private String code;
    private String info;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Returns the stored list, or null when none was set; callers must null-check before looping.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested, so instances need no outer object. It shares id, order_no, status,
     * create_time and amt with VipBalanceBean.DataBean but is a separate type, so one cannot be
     * passed where the other is expected.
     */
    public static class DataBean {

        private String id;
        private String trade_type;
        private String pay_no;
        private String order_no;
        private String pay_type;
        private String order_info;
        private String status;
        private String create_time;
        /**
         * Like the other amounts here, amt is a String, so sums or comparisons require parsing;
         * compared as text, "100" comes before "20".
         */
        private String amt;
        private String finish_time;

        public String getId() {
            return id;
        }

        public String getTrade_type() {
            return trade_type;
        }

        public String getPay_no() {
            return pay_no;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getOrder_info() {
            return order_info;
        }

        public String getStatus() {
            return status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getAmt() {
            return amt;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTrade_type(String trade_type) {
            this.trade_type = trade_type;
        }

        public void setPay_no(String pay_no) {
            this.pay_no = pay_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }

        public void setOrder_info(String order_info) {
            this.order_info = order_info;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setAmt(String amt) {
            this.amt = amt;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }
    }
}
