/*
 * Read-only holder for a sales statistic reply: total_data covers the whole range and data holds
 * one entry per period, with all values kept as Strings.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the order.daily statistic: total_data for the whole range, data per hour or per day.
 */
public class BusinessDailyBean extends JsonBean {

    private TotalDataBean total_data;
    private List<DataBean> data;

    public TotalDataBean getTotal_data() {
        return total_data;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class TotalDataBean {

        /**
         * Amounts and counts are Strings, so charting or summing them needs parsing, and a key
         * missing from the reply leaves its field null.
         */
        private String order_total;
        private String real_total;
        private String discount_total;
        private String order_num;
        private String people_num;

        public String getOrder_total() {
            return order_total;
        }

        public String getReal_total() {
            return real_total;
        }

        public String getDiscount_total() {
            return discount_total;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getPeople_num() {
            return people_num;
        }
    }

    /**
     * Carries only the two amounts; the order and people counts exist only in TotalDataBean.
     */
    public static class DataBean {

        private String order_total;
        private String real_total;

        public String getOrder_total() {
            return order_total;
        }

        public String getReal_total() {
            return real_total;
        }
    }
}
