/*
 * Holds a one-day summary reply: code, info and a single DataBean of counts and totals, each a
 * String. In the sample, num_all 6 equals num_already_pay 6 plus num_not_pay 0. Likewise,
 * total_all 22 equals total_real 22 plus not_pay_total 0. The class only stores these values and
 * checks none of these sums.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class StatiscDayDataBean {

    /**
     * code : 1000
     * data : {"not_pay_total":"0","num_all":"6","num_already_pay":"6","num_not_pay":"0","num_people":"6","num_valid":"6","total_all":"22","total_real":"22"}
     * info :
     */

    private String code;
    /**
     * Null until set, so guard it before reading any figure.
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
     * Counts such as num_people and num_valid sit beside the totals with no link between them. In
     * the sample num_all, num_already_pay, num_people and num_valid are all 6.
     */
    public static class DataBean {
        /**
         * not_pay_total : 0
         * num_all : 6
         * num_already_pay : 6
         * num_not_pay : 0
         * num_people : 6
         * num_valid : 6
         * total_all : 22
         * total_real : 22
         */

        private String not_pay_total;
        private String num_all;
        private String num_already_pay;
        private String num_not_pay;
        private String num_people;
        private String num_valid;
        private String total_all;
        /**
         * The sample sends whole numbers such as "22" here, while SalesStaticBean's totals carry
         * two decimals. Integer.parseInt handles only the first form and throws on a value like
         * "0.15", whereas Double.parseDouble accepts both.
         */
        private String total_real;

        public String getNot_pay_total() {
            return not_pay_total;
        }

        public String getNum_all() {
            return num_all;
        }

        public String getNum_already_pay() {
            return num_already_pay;
        }

        public String getNum_not_pay() {
            return num_not_pay;
        }

        public String getNum_people() {
            return num_people;
        }

        public String getNum_valid() {
            return num_valid;
        }

        public String getTotal_all() {
            return total_all;
        }

        public String getTotal_real() {
            return total_real;
        }

        public void setNot_pay_total(String not_pay_total) {
            this.not_pay_total = not_pay_total;
        }

        public void setNum_all(String num_all) {
            this.num_all = num_all;
        }

        public void setNum_already_pay(String num_already_pay) {
            this.num_already_pay = num_already_pay;
        }

        public void setNum_not_pay(String num_not_pay) {
            this.num_not_pay = num_not_pay;
        }

        public void setNum_people(String num_people) {
            this.num_people = num_people;
        }

        public void setNum_valid(String num_valid) {
            this.num_valid = num_valid;
        }

        public void setTotal_all(String total_all) {
            this.total_all = total_all;
        }

        public void setTotal_real(String total_real) {
            this.total_real = total_real;
        }
    }
}
