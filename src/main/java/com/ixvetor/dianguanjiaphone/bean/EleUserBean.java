package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of ixvetor.eleme.user.info.get: the Eleme shops of the authorised account.
 */
public class EleUserBean extends JsonBean {

    private List<ShopsBean> shops;

    public List<ShopsBean> getShops() {
        return shops;
    }

    public static class ShopsBean {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
