/*
 * Holds a hot-product listing: top-level code, count and info strings plus a list of DataBean
 * items, each describing one product. Every field is null until set. The class only stores values
 * through plain getters and setters and never validates or converts them.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class HotProductBean {

    private String code;
    /**
     * count is kept as text, so a caller that needs a number must parse it and handle null or
     * non-numeric values itself.
     */
    private String count;
    private String info;
    /**
     * Null when never set, and getData returns this same list instance, so changes made through it
     * change this bean.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getCount() {
        return count;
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

    public void setCount(String count) {
        this.count = count;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One product entry whose figures come in total/num pairs for the all, lobby, takeout and
     * third groups. No code here derives one pair from the others or checks that they add up.
     */
    public static class DataBean {

        private String name;
        /**
         * price and every total or num field are strings, so any arithmetic on them needs parsing
         * first, with null handled for fields that were never set.
         */
        private String price;
        private String images;
        private String all_total;
        private String all_num;
        private String lobby_total;
        private String lobby_num;
        private String takeout_total;
        private String takeout_num;
        private String third_total;
        private String third_num;

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getImages() {
            return images;
        }

        public String getAll_total() {
            return all_total;
        }

        public String getAll_num() {
            return all_num;
        }

        public String getLobby_total() {
            return lobby_total;
        }

        public String getLobby_num() {
            return lobby_num;
        }

        public String getTakeout_total() {
            return takeout_total;
        }

        public String getTakeout_num() {
            return takeout_num;
        }

        public String getThird_total() {
            return third_total;
        }

        public String getThird_num() {
            return third_num;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public void setAll_total(String all_total) {
            this.all_total = all_total;
        }

        public void setAll_num(String all_num) {
            this.all_num = all_num;
        }

        public void setLobby_total(String lobby_total) {
            this.lobby_total = lobby_total;
        }

        public void setLobby_num(String lobby_num) {
            this.lobby_num = lobby_num;
        }

        public void setTakeout_total(String takeout_total) {
            this.takeout_total = takeout_total;
        }

        public void setTakeout_num(String takeout_num) {
            this.takeout_num = takeout_num;
        }

        public void setThird_total(String third_total) {
            this.third_total = third_total;
        }

        public void setThird_num(String third_num) {
            this.third_num = third_num;
        }
    }
}
