/*
 * Holds a code, an info string and one DataBean for a single member record, whose fields include
 * contact data, balances, score, status flags and a nested CardInfoBean. Every field is public and
 * also has a getter and setter, so direct reads and accessor calls see the same value. Nothing is
 * computed: getData().getCard_info() yields whatever was stored, null included, so each level must
 * be checked before use.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class VipDetailBean {

    public String code;
    public String info;
    public DataBean data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Null until setData or a direct assignment to data.
     */
    public DataBean getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so a DataBean can be built without a VipDetailBean; unlike VIPBeanDetail it
     * is not Serializable, so it cannot go through Java serialization.
     */
    public static class DataBean {

        public String id;
        public String name;
        public String mobile;
        public String vip;
        public String card_number;
        public String avatar;
        /**
         * balance, score, consume_amount and score_use are text; arithmetic on them needs parsing,
         * and a null value must be handled first.
         */
        public String balance;
        public String score;
        public String consume_amount;
        public String score_use;
        public String status;
        /**
         * vip_type_id is text; matching it against another id means String equals, under which "7"
         * and "07" differ.
         */
        public String vip_type_id;
        public String remark;
        /**
         * Flags such as status, card_status, bind_wechat and isset_pay_password are Strings, so a
         * check must compare the stored text exactly rather than test a boolean.
         */
        public String card_status;
        /**
         * Null when no card data was stored, so callers reading team_name or discount from it must
         * check it first.
         */
        public CardInfoBean card_info;
        public String bind_wechat;
        public String isset_pay_password;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getVip() {
            return vip;
        }

        public String getCard_number() {
            return card_number;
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

        public String getConsume_amount() {
            return consume_amount;
        }

        public String getScore_use() {
            return score_use;
        }

        public String getStatus() {
            return status;
        }

        public String getVip_type_id() {
            return vip_type_id;
        }

        public String getRemark() {
            return remark;
        }

        public String getCard_status() {
            return card_status;
        }

        public CardInfoBean getCard_info() {
            return card_info;
        }

        public String getBind_wechat() {
            return bind_wechat;
        }

        public String getIsset_pay_password() {
            return isset_pay_password;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public void setCard_number(String card_number) {
            this.card_number = card_number;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public void setConsume_amount(String consume_amount) {
            this.consume_amount = consume_amount;
        }

        public void setScore_use(String score_use) {
            this.score_use = score_use;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setVip_type_id(String vip_type_id) {
            this.vip_type_id = vip_type_id;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setCard_status(String card_status) {
            this.card_status = card_status;
        }

        public void setCard_info(CardInfoBean card_info) {
            this.card_info = card_info;
        }

        public void setBind_wechat(String bind_wechat) {
            this.bind_wechat = bind_wechat;
        }

        public void setIsset_pay_password(String isset_pay_password) {
            this.isset_pay_password = isset_pay_password;
        }

        /**
         * Carries four String fields whose names match fields in VipGrouPManagerBean.DataBean, but
         * it is a distinct class, so values must be copied field by field between them.
         */
        public static class CardInfoBean {

            public String team_name;
            public String discount;
            public String team_privilege_type;
            public String is_free_express;

            public String getTeam_name() {
                return team_name;
            }

            public String getDiscount() {
                return discount;
            }

            public String getTeam_privilege_type() {
                return team_privilege_type;
            }

            public String getIs_free_express() {
                return is_free_express;
            }

            public void setTeam_name(String team_name) {
                this.team_name = team_name;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public void setTeam_privilege_type(String team_privilege_type) {
                this.team_privilege_type = team_privilege_type;
            }

            public void setIs_free_express(String is_free_express) {
                this.is_free_express = is_free_express;
            }
        }
    }
}
