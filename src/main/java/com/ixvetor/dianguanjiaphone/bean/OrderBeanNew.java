package com.ixvetor.dianguanjiaphone.bean;

/**
 * Order entry to send: id and num strings plus a natures string array, set by assigning setters.
 */
public class OrderBeanNew {
    public String id;
    public String num;
    public String[] natures;

    public void setId(String id) {
        this.id = id;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setNatures(String[] natures) {
        this.natures = natures;
    }
}
