/*
 * Holds one specification choice for local use: a name, an int count, double prices, and a map of
 * related TextbeanDetail items. Unlike the reply beans, its numbers are already typed rather than
 * kept as text.
 */
package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;
import java.util.Map;

public class StanderBeanDetail implements Serializable {
    public String name;   //规格内容
    public int countNums;  //规格数量
    public double pridetal; //规格 价格
    public double vippridetal; //规格 会员价格
    /**
     * Has no access modifier, so outside the package only the getter and setter reach it. The
     * getter returns the map itself, so edits made through it change this object.
     */
    Map<String, TextbeanDetail> mMapAdapter; //规格 一级列表中的数据内容

    public int getCountNums() {
        return countNums;
    }

    public String getName() {
        return name;
    }

    public double getPridetal() {
        return pridetal;
    }

    public double getVippridetal() {
        return vippridetal;
    }

    public Map<String, TextbeanDetail> getmMapAdapter() {
        return mMapAdapter;
    }

    public void setCountNums(int countNums) {
        this.countNums = countNums;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPridetal(double pridetal) {
        this.pridetal = pridetal;
    }

    public void setVippridetal(double vippridetal) {
        this.vippridetal = vippridetal;
    }

    public void setmMapAdapter(Map<String, TextbeanDetail> mMapAdapter) {
        this.mMapAdapter = mMapAdapter;
    }
}
