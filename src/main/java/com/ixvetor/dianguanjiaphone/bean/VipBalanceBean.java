/*
 * Holds a code, an info string and a list of DataBean records, each made only of String fields
 * such as id, order_no, amt, status and two times. The class carries no logic. The list and every
 * field stay null until set, so callers must check both before iterating or reading.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class VipBalanceBean {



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
     * Returns the stored reference itself, so changes a caller makes to the list are seen by later
     * getData() calls.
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

    public static class DataBean {

        private String id;
        private String order_no;
        private String create_time;
        /**
         * amt is text, so totalling across records means parsing each value; a null or non-numeric
         * amt makes that parsing fail.
         */
        private String amt;
        private String status;
        private String pay_way;
        private String over_time;

        public String getId() {
            return id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getAmt() {
            return amt;
        }

        public String getStatus() {
            return status;
        }

        public String getPay_way() {
            return pay_way;
        }

        public String getOver_time() {
            return over_time;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setAmt(String amt) {
            this.amt = amt;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPay_way(String pay_way) {
            this.pay_way = pay_way;
        }

        public void setOver_time(String over_time) {
            this.over_time = over_time;
        }
    }
}
