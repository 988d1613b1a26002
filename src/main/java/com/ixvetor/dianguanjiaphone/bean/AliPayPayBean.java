/*
 * Holds the payment parameters of an order reply, read-only: alipayData has no setter or
 * constructor, so it and its nine String fields can only be filled by reflection, as a JSON
 * library does, and stay null when absent from the reply.
 */
package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.system.order.add with pay_type Alipay: the signed order parameters.
 */
public class AliPayPayBean extends JsonBean {

    private AlipayDataBean alipayData;

    public AlipayDataBean getAlipayData() {
        return alipayData;
    }

    /**
     * Every getter returns the stored String unchanged; nothing here builds, checks or verifies
     * sign or biz_content.
     */
    public static class AlipayDataBean {

        private String app_id;
        private String version;
        private String sign_type;
        private String method;
        private String timestamp;
        private String notify_url;
        private String charset;
        private String biz_content;
        private String sign;

        public String getApp_id() {
            return app_id;
        }

        public String getVersion() {
            return version;
        }

        public String getSign_type() {
            return sign_type;
        }

        public String getMethod() {
            return method;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getNotify_url() {
            return notify_url;
        }

        public String getCharset() {
            return charset;
        }

        public String getBiz_content() {
            return biz_content;
        }

        public String getSign() {
            return sign;
        }
    }
}
