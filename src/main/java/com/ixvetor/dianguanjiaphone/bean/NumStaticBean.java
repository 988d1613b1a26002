/*
 * Holds register and recharge statistics: code and info strings around a single DataBean. That
 * DataBean carries overall register and recharge figures plus a per-day list of the same two
 * figures, each tagged with a day string.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class NumStaticBean {

    private String code;
    private String info;
    /**
     * A single object here, unlike the list-valued data fields of the listing beans; it stays null
     * until set.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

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

    public static class DataBean {

        /**
         * Overall figures kept as strings; nothing here sums the day list to produce or check
         * them.
         */
        private String register;
        private String recharge;
        /**
         * Null until set; the getter returns this same list instance.
         */
        private List<RegisterRechargeDayListBean> register_recharge_day_list;

        public String getRegister() {
            return register;
        }

        public String getRecharge() {
            return recharge;
        }

        public List<RegisterRechargeDayListBean> getRegister_recharge_day_list() {
            return register_recharge_day_list;
        }

        public void setRegister(String register) {
            this.register = register;
        }

        public void setRecharge(String recharge) {
            this.recharge = recharge;
        }

        public void setRegister_recharge_day_list(List<RegisterRechargeDayListBean> register_recharge_day_list) {
            this.register_recharge_day_list = register_recharge_day_list;
        }

        /**
         * One day's entry. day is plain text, so any sorting or date handling falls to the caller.
         */
        public static class RegisterRechargeDayListBean {

            private String register;
            private String recharge;
            private String day;

            public String getRegister() {
                return register;
            }

            public String getRecharge() {
                return recharge;
            }

            public String getDay() {
                return day;
            }

            public void setRegister(String register) {
                this.register = register;
            }

            public void setRecharge(String recharge) {
                this.recharge = recharge;
            }

            public void setDay(String day) {
                this.day = day;
            }
        }
    }
}
