/*
 * Holds a list reply of order-like records: code and info, a count kept as a String, and DataBean
 * rows. Each row has ids, money amounts, payment fields, status, times and member fields. The
 * class fixes no format for any value: it stores and returns each string unchanged, and an absent
 * key leaves null.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class TCardStatusBean {

    private String code;
    private String info;
    /**
     * A String, unlike StarCashierBean's int count. A missing value reads as null rather than 0,
     * and the value must be parsed before any arithmetic.
     */
    private String count;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getCount() {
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

    public void setCount(String count) {
        this.count = count;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * all_money and pay_money are separate fields. Nothing here derives one from the other, so any
     * difference between them must be computed by the caller.
     */
    public static class DataBean {

        private String id;
        private String order_no;
        /**
         * create_time and finish_time are Strings here, while TableOrderListBean types its
         * create_time as int, so the two cannot be compared without converting one of them.
         */
        private String create_time;
        private String all_money;
        private String pay_way;
        private String pay_money;
        /**
         * red_packet_id, mem_id and mem_name are plain strings, and each is null when its key is
         * absent.
         */
        private String red_packet_id;
        /**
         * status is held as text, and nothing here restricts it to a fixed set of values.
         */
        private String status;
        private String finish_time;
        private String mem_id;
        private String remark;
        private String mem_name;

        public String getId() {
            return id;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getAll_money() {
            return all_money;
        }

        public String getPay_way() {
            return pay_way;
        }

        public String getPay_money() {
            return pay_money;
        }

        public String getRed_packet_id() {
            return red_packet_id;
        }

        public String getStatus() {
            return status;
        }

        public String getFinish_time() {
            return finish_time;
        }

        public String getMem_id() {
            return mem_id;
        }

        public String getRemark() {
            return remark;
        }

        public String getMem_name() {
            return mem_name;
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

        public void setAll_money(String all_money) {
            this.all_money = all_money;
        }

        public void setPay_way(String pay_way) {
            this.pay_way = pay_way;
        }

        public void setPay_money(String pay_money) {
            this.pay_money = pay_money;
        }

        public void setRed_packet_id(String red_packet_id) {
            this.red_packet_id = red_packet_id;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setFinish_time(String finish_time) {
            this.finish_time = finish_time;
        }

        public void setMem_id(String mem_id) {
            this.mem_id = mem_id;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setMem_name(String mem_name) {
            this.mem_name = mem_name;
        }
    }
}
