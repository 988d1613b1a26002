/*
 * Holds a reply listing orders: code and info, DataBean orders, and a DetailBean list of product
 * lines under each order. Each order has a number, amounts, a status and a create time. Unlike
 * most of these beans, create_time and num are int, so an unset value reads as 0 rather than null.
 * All levels are Serializable, so an order with its lines can be passed on whole when the lists
 * used are serializable.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

public class TableOrderListBean implements Serializable {

    private String code;
    private String info;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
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

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {

        /**
         * An int holds at most 2147483647, so a numeric value beyond that cannot be stored here.
         */
        private int create_time;
        private String day_number;
        /**
         * order_amt and pay_amt are separate texts, and nothing here checks that the detail lines
         * add up to either.
         */
        private String order_amt;
        private String order_no;
        private String pay_amt;
        private String status;
        private List<DetailBean> detail;

        public int getCreate_time() {
            return create_time;
        }

        public String getDay_number() {
            return day_number;
        }

        public String getOrder_amt() {
            return order_amt;
        }

        public String getOrder_no() {
            return order_no;
        }

        public String getPay_amt() {
            return pay_amt;
        }

        public String getStatus() {
            return status;
        }

        public List<DetailBean> getDetail() {
            return detail;
        }

        public void setCreate_time(int create_time) {
            this.create_time = create_time;
        }

        public void setDay_number(String day_number) {
            this.day_number = day_number;
        }

        public void setOrder_amt(String order_amt) {
            this.order_amt = order_amt;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public void setPay_amt(String pay_amt) {
            this.pay_amt = pay_amt;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setDetail(List<DetailBean> detail) {
            this.detail = detail;
        }

        /**
         * In the sample, price and price1 are both "0.09" with num 1. Multiplying num by price, as
         * in 1 × 0.09 = 0.09, needs price parsed first.
         */
        public static class DetailBean implements Serializable {
            /**
             * num : 1
             * price : 0.09
             * price1 : 0.09
             * product_name : 测试1
             */

            private int num;
            /**
             * price and price1 are kept apart, and nothing here decides which one applies.
             */
            private String price;
            private String price1;
            private String product_name;

            /**
             * num is an int, so a missing quantity reads as 0 and counts as nothing in any sum
             * over the lines.
             */
            public int getNum() {
                return num;
            }

            public String getPrice() {
                return price;
            }

            public String getPrice1() {
                return price1;
            }

            public String getProduct_name() {
                return product_name;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public void setPrice1(String price1) {
                this.price1 = price1;
            }

            public void setProduct_name(String product_name) {
                this.product_name = product_name;
            }
        }
    }
}
