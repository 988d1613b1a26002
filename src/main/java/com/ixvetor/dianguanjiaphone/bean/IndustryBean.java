package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the industry list: the shop types a shop can be filed under.
 */
public class IndustryBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
