/*
 * Lists the shop's pay types. Each DataBean gives a code, a display name and a status string, all
 * read through getters.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.shop.paytype.list.get: the shop's pay types.
 */
public class PayTypeBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Alipay, Wechat, Cash, Balance, ...
         */
        private String code;
        private String name;
        /**
         * "1" = offered.
         */
        private String status;

        /**
         * Compare with equals against the expected code text, because == on strings tests
         * identity.
         */
        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * This is text, not a number or boolean, so test it with "1".equals(status), which also
         * handles null.
         */
        public String getStatus() {
            return status;
        }
    }
}
