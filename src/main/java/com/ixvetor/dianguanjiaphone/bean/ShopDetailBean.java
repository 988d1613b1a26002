/*
 * Holds the reply for one shop's full detail: an envelope of code and info plus a single DataBean.
 * That DataBean stores address parts, payment and sendout settings, and the identity fields
 * ShopBean also has. Every field is a String here, even where ShopBean uses an int, so flags and
 * amounts arrive as text and the caller must parse them. Nothing validates, defaults or converts,
 * and an absent key leaves null.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class ShopDetailBean {

    private String code;
    /**
     * A single object, not a list as in StarCashierBean or TableContentBean. It is null until set.
     */
    private DataBean data;
    private String info;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getInfo() {
        return info;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Shares shop_id, shop_name, status, auth_end, img, yystart1 and yyend1 with ShopBean, but has
     * no auth or shop_phone. A conversion between the two cannot fill those fields.
     */
    public static class DataBean {

        /**
         * address, province, city and district are stored separately, and nothing here joins them.
         */
        private String address;
        private String auth_end;
        private String city;
        /**
         * dec is free text; no length or format rule is enforced here.
         */
        private String dec;
        private String district;
        private String img;
        /**
         * is_sendout and sendout are separate fields. sendout_money, sendout_price and
         * sendout_threshold are amounts kept as text, so comparing against a threshold needs
         * parsing first, because a String comparison puts "10" before "9".
         */
        private String is_sendout;
        /**
         * order_prefix is held exactly as given, and nothing here adds it to order numbers.
         */
        private String order_prefix;
        private String category;
        /**
         * The four pay_ fields are independent strings. No rule here ties them together or
         * requires any of them to be set.
         */
        private String pay_after;
        private String pay_alipay;
        private String pay_balance;
        private String pay_wechat;
        private String province;
        private String sendout;
        private String sendout_money;
        private String sendout_price;
        private String sendout_threshold;
        private String shop_id;
        private String shop_name;
        private String status;
        private String yyend1;
        private String yystart1;

        /**
         * Each getter returns the stored reference as it is, and each setter replaces it without
         * checks, so null and empty strings pass through unchanged.
         */
        public String getAddress() {
            return address;
        }

        public String getAuth_end() {
            return auth_end;
        }

        public String getCity() {
            return city;
        }

        public String getDec() {
            return dec;
        }

        public String getDistrict() {
            return district;
        }

        public String getImg() {
            return img;
        }

        public String getIs_sendout() {
            return is_sendout;
        }

        public String getOrder_prefix() {
            return order_prefix;
        }

        public String getPay_after() {
            return pay_after;
        }

        public String getPay_alipay() {
            return pay_alipay;
        }

        public String getPay_balance() {
            return pay_balance;
        }

        public String getPay_wechat() {
            return pay_wechat;
        }

        public String getProvince() {
            return province;
        }

        public String getSendout() {
            return sendout;
        }

        public String getSendout_money() {
            return sendout_money;
        }

        public String getSendout_price() {
            return sendout_price;
        }

        public String getSendout_threshold() {
            return sendout_threshold;
        }

        public String getShop_id() {
            return shop_id;
        }

        public String getShop_name() {
            return shop_name;
        }

        public String getStatus() {
            return status;
        }

        public String getYyend1() {
            return yyend1;
        }

        public String getYystart1() {
            return yystart1;
        }

        public String getCategory() {
            return category;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setAuth_end(String auth_end) {
            this.auth_end = auth_end;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setDec(String dec) {
            this.dec = dec;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setIs_sendout(String is_sendout) {
            this.is_sendout = is_sendout;
        }

        public void setOrder_prefix(String order_prefix) {
            this.order_prefix = order_prefix;
        }

        public void setPay_after(String pay_after) {
            this.pay_after = pay_after;
        }

        public void setPay_alipay(String pay_alipay) {
            this.pay_alipay = pay_alipay;
        }

        public void setPay_balance(String pay_balance) {
            this.pay_balance = pay_balance;
        }

        public void setPay_wechat(String pay_wechat) {
            this.pay_wechat = pay_wechat;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setSendout(String sendout) {
            this.sendout = sendout;
        }

        public void setSendout_money(String sendout_money) {
            this.sendout_money = sendout_money;
        }

        public void setSendout_price(String sendout_price) {
            this.sendout_price = sendout_price;
        }

        public void setSendout_threshold(String sendout_threshold) {
            this.sendout_threshold = sendout_threshold;
        }

        public void setShop_id(String shop_id) {
            this.shop_id = shop_id;
        }

        public void setShop_name(String shop_name) {
            this.shop_name = shop_name;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setYyend1(String yyend1) {
            this.yyend1 = yyend1;
        }

        public void setYystart1(String yystart1) {
            this.yystart1 = yystart1;
        }
    }
}
