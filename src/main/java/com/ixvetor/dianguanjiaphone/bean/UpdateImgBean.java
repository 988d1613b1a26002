/*
 * Plain holder for a result with code and info strings, two path strings and an int img_id. It has
 * no logic; the strings are null until set and img_id reads 0 until set.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class UpdateImgBean {


    private String code;
    private String info;
    private String path;
    private String path_small;
    private int img_id;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }

    public String getPath_small() {
        return path_small;
    }

    public int getImg_id() {
        return img_id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPath_small(String path_small) {
        this.path_small = path_small;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }
}
