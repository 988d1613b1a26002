/*
 * Pairs an int count with a mutable StringBuffer. The getter hands back that same buffer, so
 * appends made through it change this object.
 */
package com.ixvetor.dianguanjiaphone.bean;

/**
 * 规格价钱的 返回参数
 */
public class StanderNum {
    public int countnum;
    public StringBuffer string;

    public int getCountnum() {
        return countnum;
    }

    public StringBuffer getString() {
        return string;
    }

    public void setCountnum(int countnum) {
        this.countnum = countnum;
    }

    public void setString(StringBuffer string) {
        this.string = string;
    }

}
