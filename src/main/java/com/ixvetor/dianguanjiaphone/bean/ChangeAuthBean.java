package com.ixvetor.dianguanjiaphone.bean;

/**
 * Reply of ixvetor.certification.check.
 */
public class ChangeAuthBean extends JsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 0 not certified, 1 under review, 2 rejected, 3 passed, 4 banned.
         */
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
