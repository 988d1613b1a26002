package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the cashier list: one DataBean per cashier account.
 */
public class CashierListBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String name;
        private String realname;
        private String status;
        /**
         * The shops the cashier may use, as JSON-like text such as ["12","15"].
         */
        private String shop;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRealname() {
            return realname;
        }

        public String getStatus() {
            return status;
        }

        public String getShop() {
            return shop;
        }
    }
}
