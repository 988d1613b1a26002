/*
 * Carries one shop's summary in public fields, which the getters and setters also read and write.
 * It is Serializable, so it can be written as an entry of ShopListBean's list.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

public class ShopBean implements Serializable {

    public String shop_id;
    public String status;
    /**
     * auth is the only int field, so an unset value reads as 0, while the String fields read as
     * null.
     */
    public int auth;
    public String auth_end;
    public String shop_name;
    /**
     * yystart1 and yyend1 are kept as unparsed text, and the same pair appears again in
     * ShopDetailBean.DataBean.
     */
    public String yystart1;
    public String yyend1;
    public String shop_phone;
    public String img;

    /**
     * The fields are public, so code can skip these accessors, but both routes read and write the
     * same storage.
     */
    public String getShop_id() {
        return shop_id;
    }

    public String getStatus() {
        return status;
    }

    public int getAuth() {
        return auth;
    }

    public String getAuth_end() {
        return auth_end;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getYystart1() {
        return yystart1;
    }

    public String getYyend1() {
        return yyend1;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public String getImg() {
        return img;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public void setAuth_end(String auth_end) {
        this.auth_end = auth_end;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setYystart1(String yystart1) {
        this.yystart1 = yystart1;
    }

    public void setYyend1(String yyend1) {
        this.yyend1 = yyend1;
    }

    public void setShop_phone(String shop_phone) {
        this.shop_phone = shop_phone;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
