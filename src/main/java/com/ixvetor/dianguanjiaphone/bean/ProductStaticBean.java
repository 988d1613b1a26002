/*
 * Wraps the rows one level deep, under data and then list. If the data key is missing, getData()
 * is null, so callers must check it before reaching the rows.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the product sales statistic: data.list holds one row per product (name, takings, count).
 */
public class ProductStaticBean extends JsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One product's sales row; total and num stay text, so sums or sorting need parsing first.
         */
        public static class ListBean {

            private String name;
            private String total;
            private String num;

            public String getName() {
                return name;
            }

            public String getTotal() {
                return total;
            }

            public String getNum() {
                return num;
            }
        }
    }
}
