/*
 * Lists table areas, each with an int id and a name. If the data key is absent, getData() stays
 * null.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the table area list.
 */
public class TableAreaBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * An int, so the JSON id must be numeric.
         */
        private int id;
        private String area_name;

        public int getId() {
            return id;
        }

        public String getArea_name() {
            return area_name;
        }
    }
}
