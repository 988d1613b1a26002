/*
 * Maps the sales count reply into two views: the data list and the total_data block. The two nest
 * different source classes. Each data entry lists lobby, takeout and a single third entry, and
 * each of those holds only a count as text. total_data splits third-party orders into meituan and
 * eleme, and each of those holds an int count plus its takings. All money values stay Strings, so
 * callers must parse them before doing any arithmetic.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.order.bill.count: data (a one-entry list) and total_data, each with the takings
 * and the order counts per source.
 */
public class ProductSalesBean extends JsonBean {

    /**
     * Declared as a list even though the reply carries one entry, so callers read index 0 and must
     * check that the list is neither null nor empty.
     */
    private List<DataBean> data;
    private TotalDataBean total_data;

    public List<DataBean> getData() {
        return data;
    }

    public TotalDataBean getTotal_data() {
        return total_data;
    }

    /**
     * Per-period figures; real_all_total and all_count are kept as text.
     */
    public static class DataBean {

        private String real_all_total;
        private String all_count;
        private CountBean lobby;
        private CountBean takeout;
        private CountBean third;

        public String getReal_all_total() {
            return real_all_total;
        }

        public String getAll_count() {
            return all_count;
        }

        public CountBean getLobby() {
            return lobby;
        }

        public CountBean getTakeout() {
            return takeout;
        }

        public CountBean getThird() {
            return third;
        }

        /** Order count of one source, shown as text. */
        public static class CountBean {

            private String count;

            public String getCount() {
                return count;
            }
        }
    }

    /**
     * Totals across sources; unlike DataBean, each source here also carries its takings.
     */
    public static class TotalDataBean {

        private String real_all_total;
        private String all_count;
        private SourceBean lobby;
        private SourceBean takeout;
        private SourceBean meituan;
        private SourceBean eleme;

        public String getReal_all_total() {
            return real_all_total;
        }

        public String getAll_count() {
            return all_count;
        }

        public SourceBean getLobby() {
            return lobby;
        }

        public SourceBean getTakeout() {
            return takeout;
        }

        public SourceBean getMeituan() {
            return meituan;
        }

        public SourceBean getEleme() {
            return eleme;
        }

        /** Order count and takings of one source. */
        public static class SourceBean {

            /**
             * An int, not text as in CountBean, so the JSON value must be numeric.
             */
            private int count;
            private String total;

            public int getCount() {
                return count;
            }

            public String getTotal() {
                return total;
            }
        }
    }
}
