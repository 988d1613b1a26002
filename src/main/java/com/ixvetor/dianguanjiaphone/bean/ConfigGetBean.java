/*
 * Read-only holder for the delivery settings reply: data wraps nine String fields, three per
 * platform, each returned by its own getter.
 */
package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of the delivery configuration: per platform (mt = Meituan, ele = Eleme, wx = WeChat) the
 * delivery team code and the "1"/"0" switches for automatic delivery and automatic time.
 */
public class ConfigGetBean extends JsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Compare the switches as text, e.g. "1".equals(getMt_is_auto_delivery()), which is also false
     * when the field was missing and so left null.
     */
    public static class DataBean {

        /**
         * The three platforms follow one pattern of delivery team, auto-delivery switch and
         * auto-time switch, so another platform would need three fields and three getters of the
         * same shape.
         */
        private String mt_delivery_team;
        private String mt_is_auto_delivery;
        private String mt_is_auto_time;
        private String ele_delivery_team;
        private String ele_is_auto_delivery;
        private String ele_is_auto_time;
        private String wx_delivery_team;
        private String wx_is_auto_delivery;
        private String wx_is_auto_time;

        public String getMt_delivery_team() {
            return mt_delivery_team;
        }

        public String getMt_is_auto_delivery() {
            return mt_is_auto_delivery;
        }

        public String getMt_is_auto_time() {
            return mt_is_auto_time;
        }

        public String getEle_delivery_team() {
            return ele_delivery_team;
        }

        public String getEle_is_auto_delivery() {
            return ele_is_auto_delivery;
        }

        public String getEle_is_auto_time() {
            return ele_is_auto_time;
        }

        public String getWx_delivery_team() {
            return wx_delivery_team;
        }

        public String getWx_is_auto_delivery() {
            return wx_is_auto_delivery;
        }

        public String getWx_is_auto_time() {
            return wx_is_auto_time;
        }
    }
}
