package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the direct-receipt payment record list.
 */
public class PayListBean extends JsonBean {

    public List<PayRecordeBean> data;
}
