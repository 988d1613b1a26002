/*
 * Holds a table-layout reply in three levels: the envelope with code and info, a list of area
 * DataBean entries, and a list of TableBean rows in each area. The sample has two areas, one
 * holding one table and the other two. All three levels are Serializable, so an area or a single
 * table can be passed on whole, provided the list objects filled in are serializable too. Every
 * value is text, even counts, charges and flags.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.List;

public class TableContentBean implements Serializable {

    /**
     * code : 1000
     * data : [{"area_name":"WWW","id":"189","table":[{"id":"210","is_reserve":"1","minimum_charge":"22","more_order":"1","people_number":"3","reserve_charge":"12","reserve_day":"2000-00-00","retain_minute":"2","sort":"1","status":"1","table_name":"3"}]},{"area_name":"FFFF","id":"201","table":[{"id":"220","is_reserve":"1","minimum_charge":"2","more_order":"1","people_number":"33","reserve_charge":"33","reserve_day":"2000-00-00","retain_minute":"33","sort":"0","status":"0","table_name":"F"},{"id":"221","is_reserve":"0","minimum_charge":"33","more_order":"1","people_number":"33","reserve_charge":"22","reserve_day":"2000-00-00","retain_minute":"33","sort":"0","status":"1","table_name":"F"}]}]
     * info :
     */

    private String code;
    private String info;
    /**
     * Areas keep the order in which they were set, and nothing sorts them here.
     */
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

    public static class DataBean implements Serializable {
        /**
         * area_name : WWW
         * id : 189
         * table : [{"id":"210","is_reserve":"1","minimum_charge":"22","more_order":"1","people_number":"3","reserve_charge":"12","reserve_day":"2000-00-00","retain_minute":"2","sort":"1","status":"1","table_name":"3"}]
         */

        private String area_name;
        /**
         * An area's id is separate from the ids of its tables; in the sample, area 189 holds table
         * 210.
         */
        private String id;
        /**
         * Check for null before iterating, because nothing here substitutes an empty list.
         */
        private List<TableBean> table;

        public String getArea_name() {
            return area_name;
        }

        public String getId() {
            return id;
        }

        public List<TableBean> getTable() {
            return table;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setTable(List<TableBean> table) {
            this.table = table;
        }

        /**
         * Flags such as is_reserve, more_order and status hold "0" or "1" as strings in the
         * sample. A test must compare text, as in "1".equals(getStatus()), rather than read a
         * boolean.
         */
        public static class TableBean implements Serializable {
            /**
             * id : 210
             * is_reserve : 1
             * minimum_charge : 22
             * more_order : 1
             * people_number : 3
             * reserve_charge : 12
             * reserve_day : 2000-00-00
             * retain_minute : 2
             * sort : 1
             * status : 1
             * table_name : 3
             */

            private String id;
            private String is_reserve;
            /**
             * minimum_charge and reserve_charge are whole numbers as text in the sample, such as
             * "22" and "12", so they need parsing before any comparison with an amount.
             */
            private String minimum_charge;
            private String more_order;
            private String people_number;
            private String reserve_charge;
            /**
             * reserve_day is stored as raw text, and no date parsing happens here, so any value,
             * valid date or not, passes through unchanged.
             */
            private String reserve_day;
            private String retain_minute;
            /**
             * sort is text, so ordering tables by it with String comparison puts "10" before "9";
             * parse it first.
             */
            private String sort;
            private String status;
            /**
             * table_name need not be unique: the sample has two tables in one area both named "F",
             * so use id to tell tables apart.
             */
            private String table_name;

            public String getId() {
                return id;
            }

            public String getIs_reserve() {
                return is_reserve;
            }

            public String getMinimum_charge() {
                return minimum_charge;
            }

            public String getMore_order() {
                return more_order;
            }

            public String getPeople_number() {
                return people_number;
            }

            public String getReserve_charge() {
                return reserve_charge;
            }

            public String getReserve_day() {
                return reserve_day;
            }

            public String getRetain_minute() {
                return retain_minute;
            }

            public String getSort() {
                return sort;
            }

            public String getStatus() {
                return status;
            }

            public String getTable_name() {
                return table_name;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIs_reserve(String is_reserve) {
                this.is_reserve = is_reserve;
            }

            public void setMinimum_charge(String minimum_charge) {
                this.minimum_charge = minimum_charge;
            }

            public void setMore_order(String more_order) {
                this.more_order = more_order;
            }

            public void setPeople_number(String people_number) {
                this.people_number = people_number;
            }

            public void setReserve_charge(String reserve_charge) {
                this.reserve_charge = reserve_charge;
            }

            public void setReserve_day(String reserve_day) {
                this.reserve_day = reserve_day;
            }

            public void setRetain_minute(String retain_minute) {
                this.retain_minute = retain_minute;
            }

            public void setSort(String sort) {
                this.sort = sort;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setTable_name(String table_name) {
                this.table_name = table_name;
            }
        }
    }
}
