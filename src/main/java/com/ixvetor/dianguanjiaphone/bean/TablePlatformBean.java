/*
 * Holds a three-level response: top-level code and info strings plus a list of DataBean entries,
 * each with an area_name, an int id and a list of TableBean records. The classes carry no logic,
 * and every getter returns exactly what the matching setter last stored. To reach individual
 * records, a caller walks getData() and then each entry's getTable().
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class TablePlatformBean {



    private String code;
    /**
     * info is public and also has accessors; both touch the same field, so a direct write is seen
     * by getInfo().
     */
    public String info;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Returns null until setData is called, so callers must check for null before looping over the
     * list.
     */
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
     * Static nested, so it can be created without a TablePlatformBean instance; one entry groups a
     * list of TableBean records under a single area_name and id.
     */
    public static class DataBean {

        private String area_name;
        private int id;
        private List<TableBean> table;

        public String getArea_name() {
            return area_name;
        }

        public int getId() {
            return id;
        }

        /**
         * Null when no list was set; an empty list and a missing one are different cases for a
         * caller.
         */
        public List<TableBean> getTable() {
            return table;
        }

        public void setArea_name(String area_name) {
            this.area_name = area_name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setTable(List<TableBean> table) {
            this.table = table;
        }

        /**
         * One record; its int fields default to 0 and its String fields to null when never set, so
         * 0 cannot be told apart from an absent value.
         */
        public static class TableBean {

            private int id;
            private int is_reserve;
            /**
             * Charges, counts, days, minutes and sort are kept as text, so comparing or summing
             * them needs parsing by the caller; sorting on sort as a String puts "10" before "9".
             */
            private String minimum_charge;
            private String people_number;
            private String reserve_charge;
            private String reserve_day;
            private String retain_minute;
            private String sort;
            private int status;
            private String table_name;

            public int getId() {
                return id;
            }

            public int getIs_reserve() {
                return is_reserve;
            }

            public String getMinimum_charge() {
                return minimum_charge;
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

            public int getStatus() {
                return status;
            }

            public String getTable_name() {
                return table_name;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_reserve(int is_reserve) {
                this.is_reserve = is_reserve;
            }

            public void setMinimum_charge(String minimum_charge) {
                this.minimum_charge = minimum_charge;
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

            public void setStatus(int status) {
                this.status = status;
            }

            public void setTable_name(String table_name) {
                this.table_name = table_name;
            }
        }
    }
}
