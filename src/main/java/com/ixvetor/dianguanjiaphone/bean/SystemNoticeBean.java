package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the system notice list: count and the notices (title, HTML content). It has no code.
 */
public class SystemNoticeBean {

    private int count;
    private List<ResultBean> result;

    public int getCount() {
        return count;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String title;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
