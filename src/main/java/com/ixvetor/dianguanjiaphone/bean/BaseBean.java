package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply with code/info, plus mem_id (new member) and url (binding page) some jobs return.
 * Also used as a plain code/name pair for product natures.
 */
public class BaseBean extends JsonBean {

    private String mem_id;
    private String url;

    public String getMem_id() {
        return mem_id;
    }

    public String getUrl() {
        return url;
    }
}
