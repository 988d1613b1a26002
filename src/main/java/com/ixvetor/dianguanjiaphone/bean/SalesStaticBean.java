/*
 * Holds a sales-statistics reply in three levels: an envelope with code, info and data, a DataBean
 * of summary counts and amounts, and a list of per-day DayListBean rows. Every value is a String,
 * so callers must parse counts and money themselves. An empty string, as in the sample's first day
 * entry, makes Integer.parseInt or Double.parseDouble throw. The class only stores what the
 * setters or key-matched binding put in and returns it unchanged through the getters.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class SalesStaticBean {

    /**
     * code : 1000
     * data : {"day_list":[{"day":"20200115","num_valid":"","total_all":""},{"day":"20200116","num_valid":"2","total_all":"0.13"},{"day":"20200118","num_valid":"1","total_all":"0.02"}],"num_back":"0","num_valid":"3","total_all":"0.15","total_back":"0.00","total_discount":"0.00","total_valid":"0.15"}
     * info :
     */

    private String code;
    /**
     * Stays null until set, so getData() needs a null check before its summary or day list is
     * read.
     */
    private DataBean data;
    private String info;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getInfo() {
        return info;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * In the sample the summary agrees with the day rows: num_valid 3 is the rows' 2 plus 1, and
     * total_all 0.15 is 0.13 plus 0.02, with the blank row adding nothing. Nothing here checks
     * that agreement.
     */
    public static class DataBean {
        /**
         * day_list : [{"day":"20200115","num_valid":"","total_all":""},{"day":"20200116","num_valid":"2","total_all":"0.13"},{"day":"20200118","num_valid":"1","total_all":"0.02"}]
         * num_back : 0
         * num_valid : 3
         * total_all : 0.15
         * total_back : 0.00
         * total_discount : 0.00
         * total_valid : 0.15
         */

        private String num_back;
        private String num_valid;
        private String total_all;
        private String total_back;
        private String total_discount;
        private String total_valid;
        /**
         * Each row carries its own day key, so list position alone does not identify a day. The
         * list is null if the key is absent, and nothing substitutes an empty list, so check it
         * before iterating.
         */
        private List<DayListBean> day_list;

        public List<DayListBean> getDay_list() {
            return day_list;
        }

        public String getNum_back() {
            return num_back;
        }

        public String getNum_valid() {
            return num_valid;
        }

        public String getTotal_all() {
            return total_all;
        }

        public String getTotal_back() {
            return total_back;
        }

        public String getTotal_discount() {
            return total_discount;
        }

        public String getTotal_valid() {
            return total_valid;
        }

        public void setDay_list(List<DayListBean> day_list) {
            this.day_list = day_list;
        }

        public void setNum_back(String num_back) {
            this.num_back = num_back;
        }

        public void setNum_valid(String num_valid) {
            this.num_valid = num_valid;
        }

        public void setTotal_all(String total_all) {
            this.total_all = total_all;
        }

        public void setTotal_back(String total_back) {
            this.total_back = total_back;
        }

        public void setTotal_discount(String total_discount) {
            this.total_discount = total_discount;
        }

        public void setTotal_valid(String total_valid) {
            this.total_valid = total_valid;
        }

        /**
         * One day's figures. num_valid and total_all may arrive as empty strings rather than "0",
         * so a blank must be handled before parsing or summing.
         */
        public static class DayListBean {
            /**
             * day : 20200115
             * num_valid :
             * total_all :
             */

            private String day;
            private String num_valid;
            private String total_all;

            public String getDay() {
                return day;
            }

            public String getNum_valid() {
                return num_valid;
            }

            public String getTotal_all() {
                return total_all;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public void setNum_valid(String num_valid) {
                this.num_valid = num_valid;
            }

            public void setTotal_all(String total_all) {
                this.total_all = total_all;
            }
        }
    }
}
