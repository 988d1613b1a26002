package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of a certification image upload: real is the stored image URL.
 */
public class CertificationImgBean extends JsonBean {

    private String real;

    public String getReal() {
        return real;
    }
}
