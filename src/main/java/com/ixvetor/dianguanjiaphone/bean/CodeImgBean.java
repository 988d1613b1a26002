package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of the table QR code job: qrcode_url is the code image.
 */
public class CodeImgBean extends JsonBean {

    private String qrcode_url;

    public String getQrcode_url() {
        return qrcode_url;
    }
}
