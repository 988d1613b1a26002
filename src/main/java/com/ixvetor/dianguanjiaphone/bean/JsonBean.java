package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * Common reply envelope: code ("1" = success, "-3001" = login expired, other = error) and info.
 */
public class JsonBean implements Serializable {

    public String code;
    public String info;

    public String getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
