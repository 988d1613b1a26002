/*
 * Helpers for an order screen or receipt: two money operations that round to cents, a
 * fixed-decimal formatter, and lookups that turn backend codes into Chinese display labels. Every
 * method is static and independent, with no shared state and no required call order. Most lookups
 * call equals on the argument or switch on it, so a null code throws NullPointerException. An
 * unknown code gives an empty string except where a method notes otherwise.
 */
package com.ixvetor.dianguanjiaphone.utils;

import com.ixvetor.dianguanjiaphone.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class OrderLabelUtils {

    /**
     * Goes through Double.toString so the shortest decimal form is added rather than the binary
     * value, then rounds half up to two places; for example 0.1 + 0.2 gives 0.3 instead of
     * 0.30000000000000004, and 1.005 + 0 gives 1.01 because the string "1.005" is exact in
     * BigDecimal.
     */
    public static double addMoney(double d1, double d2) {
        String value1 = Double.toString(d1);
        String value2 = Double.toString(d2);
        BigDecimal bd1 = new BigDecimal(value1);
        BigDecimal bd2 = new BigDecimal(value2);
        return bd1.add(bd2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * Uses the same string conversion and half-up rounding to cents as addMoney, so 0.3 - 0.1
     * gives 0.2 rather than 0.19999999999999998.
     */
    public static double subtractMoney(double d1, double d2) {
        String value1 = Double.toString(d1);
        String value2 = Double.toString(d2);
        BigDecimal bd1 = new BigDecimal(value1);
        BigDecimal bd2 = new BigDecimal(value2);
        return bd1.subtract(bd2).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /* Formats with a fixed number of decimal places */
    public static String formatDecimal(double _double, int _zero) {
        String pat1 = "0";

        // A negative scale is rejected; zero uses the integer pattern "0", and any positive n
        // builds "0." followed by n zeros, so 3 gives "0.000".
        if (_zero < 0) {
            throw new IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
        } else if (_zero == 0) {
            // DecimalFormat rounds HALF_EVEN by default, so 2.5 becomes "2" and 3.5 becomes "4".
            DecimalFormat mDecimalFormat = new DecimalFormat(pat1);
            return mDecimalFormat.format(_double);
        } else {
            pat1 = "0.";
            for (int i = 0; i < _zero; i++) {
                pat1 += "0";
            }
            // Pads or rounds to exactly _zero places, e.g. 3.14159 with 2 gives "3.14" and 1.5
            // with 2 gives "1.50"; the decimal separator comes from the default locale.
            DecimalFormat mDecimalFormat = new DecimalFormat(pat1);
            return mDecimalFormat.format(_double);

        }
    }

    /**
     * The codes are sparse strings, not a contiguous range, and a null code throws because a
     * switch on a String dereferences it.
     */
    public static String getPromotionName(String num){
        String name = "";
        switch (num){
            case "1":
                name = "新用户立减";
                break;
            case "2":
                name = "满减";
                break;
            case "25":
                name = "满减配送费";
                break;
            case "4":
                name = "套餐赠送";
                break;
            case "5":
                name = "满赠";
                break;
            case "9":
                name = "使用红包";
                break;
            case "11":
                name = "提前下单减";
                break;
            case "16":
                name = "满免配送费(即将废弃)";
                break;
            case "17":
                name = "折扣商品";
                break;
            case "18":
                name = "美团专送再减(即将废弃)";
                break;
            case "19":
                name = "点评券";
                break;
            case "20":
                name = "第二份半价";
                break;
            case "21":
                name = "会员免配送费";
                break;
            case "22":
                name = "门店新客立减";
                break;
            case "23":
                name = "买赠";
                break;
            case "24":
                name = "平台新用户立减";
                break;
            case "100":
                name = "满返商家代金券";
                break;
            case "101":
                name = "使用商家代金券";
                break;
            case "103":
                name = "进店领券";
                break;
        }
        return name;
    }


    /**
     * Covers codes "1" to "3"; getDeliveryCode below is its exact inverse for those three, so a
     * label round-trips back to its code.
     */
    public static String getDeliveryName(String str){
        String name = "";
        switch (str){
            case "1":
                name = "达达配送";
                break;
            case "2":
                name = "UU跑腿";
                break;
            case "3":
                name = "蜂鸟配送";
                break;
        }
        return name;
    }

    /**
     * Keyed by the exact label text, so a label changed in getDeliveryName must be changed here
     * too or the lookup returns an empty string.
     */
    public static String getDeliveryCode(String str){
        String name = "";
        switch (str){
            case "达达配送":
                name = "1";
                break;
            case "UU跑腿":
                name = "2";
                break;
            case "蜂鸟配送":
                name = "3";
                break;
        }
        return name;
    }

    /**
     * Keys are case-sensitive, so "cash" gives an empty string; "After" yields a label that marks
     * the order as still unpaid.
     */
    public static String getPaymentName(String str){
        String name = "";
        if (str.equals("Cash")) {
            name = "现金支付";
        } else if (str.equals("Balance")) {
            name = "余额支付";
        } else if (str.equals("Alipay")) {
            name = "支付宝支付";
        } else if (str.equals("Wechat")) {
            name = "微信支付";
        } else if (str.equals("After")) {
            name = "货到付款(未支付)";
        }  else if (str.equals("MeiTuan")) {
            name = "美团支付";
        }  else if (str.equals("EleMe")) {
            name = "饿了么支付";
        }
        return name;
    }

    /**
     * Returns a drawable resource id; both balance keys share one icon, and an unknown key returns
     * 0, which Android treats as no resource, so callers should check before setting an image.
     */
    public static int getPaymentIcon(String str){
        int icon = 0;
        if (str.equals("Cash")) {
            icon = R.mipmap.cashhh;
        } else if (str.equals("BalanceQrcode")) {
            icon = R.mipmap.yuee;
        } else if (str.equals("Balance")) {
            icon = R.mipmap.yuee;
        } else if (str.equals("Alipay")) {
            icon = R.mipmap.zhifubaooo;
        } else if (str.equals("Wechat")) {
            icon = R.mipmap.weixinnn;
        }
        return icon;
    }


    public static String getTableStatusName(String str){
        String name = "";
        if (str.equals("0")) {
            name = "禁用";
        } else if (str.equals("1")) {
            name = "空闲";
        } else if (str.equals("2")) {
            name = "使用中";
        }
        return name;
    }

    public static String getMemberDiscountName(String str){
        String name = "";
        if (str.equals("0")) {
            name = "无优惠";
        } else if (str.equals("1")) {
            name = "使用折扣";
        } else if (str.equals("2")) {
            name = "使用会员价格";
        }
        return name;
    }

    /**
     * Takes the same codes as getMemberDiscountName, but here "1" is a whole-order discount and
     * "2" a member price, so the two methods are not interchangeable.
     */
    public static String getDiscountTypeName(String str){
        String name = "";
        if (str.equals("0")) {
            name = "无优惠";
        } else if (str.equals("1")) {
            name = "整单折扣";
        } else if (str.equals("2")) {
            name = "会员价";
        }
        return name;
    }

    public static String getOrderTypeName(String str){
        String name = "";
        if (str.equals("Trade")) {
            name = "订单交易";
        } else if (str.equals("BookTable")) {
            name = "桌位预定";
        } else if (str.equals("Receipt")) {
            name = "直接收款";
        }
        return name;
    }


    /**
     * Unlike the other lookups this returns null for an unknown status, so callers must handle
     * null; the checks are separate ifs, but the keys are distinct, so at most one assignment
     * happens.
     */
    public static String getOrderStatusText(String status) {
        String msg = null;
        if (status.equals("After")) {
            msg = "货到付款";
        }
        if (status.equals("1")) {
            msg = "已审核";
        }
        if (status.equals("2")) {
            msg = "成功";
        }
        if (status.equals("3")) {
            msg = "无效";
        }
        if (status.equals("4")) {
            msg = "已取消";
        }
        return msg;
    }


    public static String getRefundStatusText(String str) {
        String name = "";
        if (str.equals("0")) {
            name = "待审核";
        } else if (str.equals("1")) {
            name = "已审核退款中";
        } else if (str.equals("2")) {
            name = "审核不通过";
        } else if (str.equals("3")) {
            name = "退款完成";
        }
        return name;
    }

    /**
     * Never returns an empty string: two platform codes get their own labels and every other value
     * falls through to a generic takeout label.
     */
    public static String getTakeoutName(String str) {
        String name = "";
        if (str.equals("MT")) {
            name = "美团外卖";
        } else if (str.equals("EleMe")) {
            name = "饿了么外卖";
        } else {
            name = "外卖订单";
        }
        return name;
    }


    /**
     * "1" and "-1" map to the same pending label; codes are compared as exact strings, so "01" or
     * " 1" give an empty string.
     */
    public static String getOrderStateName(String str) {
        String name = "";
        if (str.equals("1")) {
            name = "待处理";
        } else if (str.equals("-1")) {
            name = "待处理";
        } else if (str.equals("3")) {
            name = "配送中";
        } else if (str.equals("4")) {
            name = "成功";
        } else if (str.equals("-4")) {
            name = "退单";
        } else if (str.equals("2")) {
            name = "已接单";
        }
        return name;
    }
}
