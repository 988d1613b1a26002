package com.ixvetor.dianguanjiaphone.bean;

import java.io.Serializable;

/**
 * A network kitchen printer as saved on the phone (Java-serialized in the "printMachinBeanList"
 * preference list), so it must stay Serializable.
 */
public class PrintMachinBean implements Serializable {

    private String name;
    private String IP;
    /**
     * The ids of the product categories this printer prints.
     */
    private Integer[] areaName;
    /**
     * true: cut after each dish.
     */
    private boolean foodCut;
    /**
     * true: also print the whole order.
     */
    private boolean foodCount;
    /**
     * Paper width, "48", "56" or "64".
     */
    private String width;
    /**
     * Characters per line, "48", "56" or "64".
     */
    private String leng;
    private String shop_name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public Integer[] getAreaName() {
        return areaName;
    }

    public void setAreaName(Integer[] areaName) {
        this.areaName = areaName;
    }

    public boolean isFoodCut() {
        return foodCut;
    }

    public void setFoodCut(boolean foodCut) {
        this.foodCut = foodCut;
    }

    public boolean isFoodCount() {
        return foodCount;
    }

    public void setFoodCount(boolean foodCount) {
        this.foodCount = foodCount;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getLeng() {
        return leng;
    }

    public void setLeng(String leng) {
        this.leng = leng;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }
}
