/*
 * Holds a login result on top of JsonBean: access_token, employee_id, is_employee and mer_id
 * strings plus a list of DataBean entries, each carrying a mer_id with its username, name and
 * icon.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class LoginBean extends JsonBean {

    /**
     * These four fields are public, so code can read or write them directly as well as through the
     * accessors below, which only copy the value.
     */
    public String access_token;
    public String employee_id;
    /**
     * A string rather than a boolean, so callers must compare its text themselves.
     */
    public String is_employee;
    public String mer_id;
    private List<DataBean> data;

    public String getAccess_token() {
        return access_token;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getIs_employee() {
        return is_employee;
    }

    public String getMer_id() {
        return mer_id;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

    public void setIs_employee(String is_employee) {
        this.is_employee = is_employee;
    }

    public void setMer_id(String mer_id) {
        this.mer_id = mer_id;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Declared int here while the outer mer_id is a String, so matching an entry to the
         * top-level value needs a conversion. An entry whose id was never set reads as 0.
         */
        private int mer_id;
        private String mer_username;
        private String mer_name;
        private String icon;

        public int getMer_id() {
            return mer_id;
        }

        public String getMer_username() {
            return mer_username;
        }

        public String getMer_name() {
            return mer_name;
        }

        public String getIcon() {
            return icon;
        }

        public void setMer_id(int mer_id) {
            this.mer_id = mer_id;
        }

        public void setMer_username(String mer_username) {
            this.mer_username = mer_username;
        }

        public void setMer_name(String mer_name) {
            this.mer_name = mer_name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
