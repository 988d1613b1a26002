package com.ixvetor.dianguanjiaphone.bean;

import java.util.List;

//entity
public class StanderBean {

    public String type;       //商品 一级列表中的 类型名称
    /**
     * No constructor sets it, so it stays null until assigned.
     */
    public List<TextbeanDetail> detailList; //商品 列表中的 内容
}
