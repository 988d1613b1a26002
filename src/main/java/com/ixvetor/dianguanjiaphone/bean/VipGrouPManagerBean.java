/*
 * Holds a code, an info string and a list of DataBean records, each a set of String fields for a
 * name, discount, flags, a next_team_id, a price and a need_score. Both the outer class and
 * DataBean implement Serializable, so the whole result can pass through Java serialization when
 * the stored list's own class is serializable as well. Nothing is computed or validated here.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

public class VipGrouPManagerBean implements Serializable{


    private String code;
    private String info;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested Serializable record; all of its fields are Strings that stay null until set.
     */
    public static class DataBean implements Serializable{

        private String id;
        private String team_name;
        private String discount;
        private String team_privilege_type;
        private String is_free_express;
        private String is_auto_update;
        /**
         * next_team_id holds another record's id as text; nothing checks that it matches any id in
         * the same list, so following it means searching data for an equal id string.
         */
        private String next_team_id;
        /**
         * price and need_score are text, so comparing a score against need_score needs both parsed
         * to numbers; compared as text, "90" sorts after "100".
         */
        private String price;
        private String need_score;

        public String getId() {
            return id;
        }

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

        public String getIs_auto_update() {
            return is_auto_update;
        }

        public String getNext_team_id() {
            return next_team_id;
        }

        public String getPrice() {
            return price;
        }

        public String getNeed_score() {
            return need_score;
        }

        public void setId(String id) {
            this.id = id;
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

        public void setIs_auto_update(String is_auto_update) {
            this.is_auto_update = is_auto_update;
        }

        public void setNext_team_id(String next_team_id) {
            this.next_team_id = next_team_id;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setNeed_score(String need_score) {
            this.need_score = need_score;
        }
    }
}
