package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the member list and member search (paged by the last id).
 */
public class VIPListBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One member. Serializable: the picked member is handed back in a Bundle.
     */
    public static class DataBean implements Serializable {

        private String id;
        private String name;
        private String mobile;
        private String vip;
        private String avatar;
        private String balance;
        private String score;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getVip() {
            return vip;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getBalance() {
            return balance;
        }

        public String getScore() {
            return score;
        }
    }
}
