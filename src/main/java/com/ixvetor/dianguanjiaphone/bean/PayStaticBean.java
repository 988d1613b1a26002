package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the payment statistic: order count and takings per pay type (Alipay, Wechat, Balance,
 * Cash, After).
 */
public class PayStaticBean extends JsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String pay_type;
        private String order_num;
        private String pay_total;

        public String getPay_type() {
            return pay_type;
        }

        public String getOrder_num() {
            return order_num;
        }

        public String getPay_total() {
            return pay_total;
        }
    }
}
