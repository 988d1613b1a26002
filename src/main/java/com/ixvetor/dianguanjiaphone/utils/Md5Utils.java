/*
 * Builds request signatures as the lowercase hex MD5 of the UTF-8 bytes of the job name followed
 * by the time string.
 */
package com.ixvetor.dianguanjiaphone.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * 接口签名：job 与 time 拼接后的 MD5（32位小写十六进制）
     */
    public static String sign(String job, String time) {
        return md5(job + time);
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(b & 0xff);
                // Pads single-digit bytes: 0x0a gives "a", written as "0a", so the result is
                // always 32 characters.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions are rethrown unchecked, so callers need no handling.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
