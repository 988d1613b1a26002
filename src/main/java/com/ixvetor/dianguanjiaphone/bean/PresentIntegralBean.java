package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the score (integral) record list, paged by the id of the last record.
 */
public class PresentIntegralBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String id;
        private String title;
        private String score;
        /**
         * "A" = score added, otherwise score taken.
         */
        private String type;
        /**
         * Unix seconds.
         */
        private String time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getScore() {
            return score;
        }

        public String getType() {
            return type;
        }

        public String getTime() {
            return time;
        }
    }
}
