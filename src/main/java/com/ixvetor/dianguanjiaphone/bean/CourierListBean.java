/*
 * Read-only holder for the courier list reply: data holds one DataBean per courier, with id,
 * username, real name, mobile and status, all Strings.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the courier list: one DataBean per courier ("0" active, "1" disabled).
 */
public class CourierListBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String username;
        private String real_name;
        private String mobile;
        /**
         * Compare it as text, e.g. "0".equals(getStatus()); a missing value is null.
         */
        private String status;

        public String getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public String getReal_name() {
            return real_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getStatus() {
            return status;
        }
    }
}
