package com.ixvetor.dianguanjiaphone.bean;

import java.util.Map;

/**
 * Result map handed back by the Alipay SDK (keys resultStatus, result, memo).
 */
public class AliPayResultBean {

    private String resultStatus;
    private String result;

    public AliPayResultBean(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
