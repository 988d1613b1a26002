/*
 * Wraps a code, an info string and one DataBean, which holds text fields, an int reduce_cost and a
 * nested DateInfoBean. Reaching a timestamp therefore takes getData().getDate_info(), with a null
 * check at each step. Nothing here computes or validates a value.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * The outer class is not Serializable while DataBean and DateInfoBean are, so only the object from
 * getData() can go through Java serialization, not the wrapper itself.
 */
public class VericationDetailbean {

    private String code;
    private String info;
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

    /**
     * As a static nested Serializable class, a DataBean can be serialized on its own; that
     * succeeds only because its date_info field's type, DateInfoBean, is Serializable too.
     */
    public static class DataBean implements Serializable{

        private String notice;
        private String card_type;
        private String receive_time;
        private String title;
        private DateInfoBean date_info;
        /**
         * discount is text while reduce_cost is an int, so reduce_cost reads 0 both when the value
         * is zero and when it was never set.
         */
        private String discount;
        private int reduce_cost;

        public String getNotice() {
            return notice;
        }

        public String getCard_type() {
            return card_type;
        }

        public String getReceive_time() {
            return receive_time;
        }

        public String getTitle() {
            return title;
        }

        public DateInfoBean getDate_info() {
            return date_info;
        }

        public String getDiscount() {
            return discount;
        }

        public int getReduce_cost() {
            return reduce_cost;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setCard_type(String card_type) {
            this.card_type = card_type;
        }

        public void setReceive_time(String receive_time) {
            this.receive_time = receive_time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setDate_info(DateInfoBean date_info) {
            this.date_info = date_info;
        }

        public void setDiscount(String discount) {
            this.discount = discount;
        }

        public void setReduce_cost(int reduce_cost) {
            this.reduce_cost = reduce_cost;
        }

        /**
         * Holds five String fields; begin_timestamp and end_timestamp stay as text, so any time
         * comparison needs the caller to parse them first.
         */
        public static class DateInfoBean implements Serializable{

            private String type;
            private String fixed_begin_term;
            private String fixed_term;
            private String begin_timestamp;
            private String end_timestamp;

            public String getType() {
                return type;
            }

            public String getFixed_begin_term() {
                return fixed_begin_term;
            }

            public String getFixed_term() {
                return fixed_term;
            }

            public String getBegin_timestamp() {
                return begin_timestamp;
            }

            public String getEnd_timestamp() {
                return end_timestamp;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setFixed_begin_term(String fixed_begin_term) {
                this.fixed_begin_term = fixed_begin_term;
            }

            public void setFixed_term(String fixed_term) {
                this.fixed_term = fixed_term;
            }

            public void setBegin_timestamp(String begin_timestamp) {
                this.begin_timestamp = begin_timestamp;
            }

            public void setEnd_timestamp(String end_timestamp) {
                this.end_timestamp = end_timestamp;
            }
        }
    }
}
