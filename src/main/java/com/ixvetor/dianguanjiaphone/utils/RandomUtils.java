/*
 * Builds a string of random decimal digits of the requested length.
 */
package com.ixvetor.dianguanjiaphone.utils;

import java.util.Random;

public class RandomUtils {


    /**
     * 生成指定长度的随机数字串
     */
    public static String  randomDigits(int len){
        String  str="0,1,2,3,4,5,6,7,8,9";
        String   str1[]=str.split(",");
        Random  random=null;
        StringBuffer buffer = new StringBuffer();
        for(int j=0;j<len;j++){
            random=new Random();
            // nextInt() % 10 lies between -9 and 9, and Math.abs maps it to an index from 0 to 9
            // in the digit array; a len of zero or less returns "".
            buffer.append(String.valueOf(str1[Math.abs(random.nextInt()%10)]));
        }
        return buffer.toString();
    }

}
