package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.member.vip.status.update: the member's new is_vip state.
 */
public class UpdateVipBean extends JsonBean {

    private String is_vip;

    public String getIs_vip() {
        return is_vip;
    }
}
