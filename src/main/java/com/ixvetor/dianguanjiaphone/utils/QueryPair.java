/*
 * Builds one "key=value" fragment, URL-encoding the value as UTF-8 only on request, so ("q", "a
 * b", true) gives "q=a+b" and false gives "q=a b".
 */
package com.ixvetor.dianguanjiaphone.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryPair {

    public static String buildParam(String k, String v, boolean needesc) {
        StringBuilder sb = new StringBuilder();
        sb.append(k);
        sb.append("=");
        if (needesc) {
            try {
                sb.append(URLEncoder.encode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported on Java, so this raw-value fallback is not reached in
                // practice.
                sb.append(v);
            }
        } else {
            sb.append(v);
        }
        return sb.toString();
    }
}
