/*
 * Holds an image listing: code and info strings plus a list of DataBean entries, each with an
 * integer id and two path strings, read and written through plain accessors.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

public class ImageListBean {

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

    public static class DataBean {

        /**
         * A primitive int, so an entry whose id was never set reads as 0 rather than null.
         */
        private int img_id;
        private String path;
        /**
         * Kept separate from path; nothing here derives one path from the other.
         */
        private String path_small;

        public int getImg_id() {
            return img_id;
        }

        public String getPath() {
            return path;
        }

        public String getPath_small() {
            return path_small;
        }

        public void setImg_id(int img_id) {
            this.img_id = img_id;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setPath_small(String path_small) {
            this.path_small = path_small;
        }
    }
}
