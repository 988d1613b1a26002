/*
 * Carries the fields needed to build the WeChat pay request, nested under wxPayData. If that key
 * is absent, getWxPayData() is null.
 */
package com.ixvetor.dianguanjiaphone.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of ixvetor.system.order.add with pay_type Wechat: the parameters of the WeChat PayReq.
 */
public class VersionPayStatusBean extends JsonBean {

    private WxPayDataBean wxPayData;

    public WxPayDataBean getWxPayData() {
        return wxPayData;
    }

    public static class WxPayDataBean {

        private String appId;
        private String partnerId;
        private String prepayId;
        private String nonceStr;
        /**
         * A long, unlike the other String fields, so the reply's timeStamp must be numeric.
         */
        private long timeStamp;
        /**
         * package is a Java keyword, so the field is named packageX and this annotation maps it to
         * the JSON key package.
         */
        @SerializedName("package")
        private String packageX;
        private String sign;

        public String getAppId() {
            return appId;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getSign() {
            return sign;
        }
    }
}
