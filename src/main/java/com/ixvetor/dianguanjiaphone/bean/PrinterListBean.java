package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

/**
 * Reply of the printer list.
 */
public class PrinterListBean extends JsonBean {

    public List<PrinterBean> data;
}
