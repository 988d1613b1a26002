/*
 * Read-only holder for a member's coupon list reply: data holds one DataBean per coupon, and every
 * field is a String with a getter.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of member.coupon.list.get: a member's coupons.
 */
public class CouponListBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Serializable: the picked coupon goes back to ReceiptChooseActivity in a Bundle.
     */
    public static class DataBean implements Serializable {

        /**
         * All fields are Strings, which keeps DataBean Serializable; a field of a non-serializable
         * type would make putting a coupon into a Bundle throw.
         */
        private String coupon_id;
        private String name;
        /**
         * Amounts stay text, so any comparison or sum needs both values parsed first.
         */
        private String money;
        private String desc;
        private String min_amt;
        /**
         * "0": valid for valid_day days; otherwise valid until valid_date.
         */
        private String valid_type;
        private String valid_day;
        private String valid_date;

        public String getCoupon_id() {
            return coupon_id;
        }

        public String getName() {
            return name;
        }

        public String getMoney() {
            return money;
        }

        public String getDesc() {
            return desc;
        }

        public String getMin_amt() {
            return min_amt;
        }

        public String getValid_type() {
            return valid_type;
        }

        public String getValid_day() {
            return valid_day;
        }

        public String getValid_date() {
            return valid_date;
        }
    }
}
