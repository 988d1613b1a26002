/*
 * Plain holder for a result with code, info, a path and a fileid, all strings that stay null until
 * set; unlike UpdateImgBean, the file identifier is text rather than an int.
 */
package com.ixvetor.dianguanjiaphone.bean;

public class UpdateImgCommonBean {


    private String code;
    private String info;
    private String path;
    private String fileid;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }

    public String getFileid() {
        return fileid;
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

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }
}
