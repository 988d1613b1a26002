package com.ixvetor.dianguanjiaphone.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {

    public static boolean isValidPhone(String inputPhone) {
        // Accepts exactly 11 digits: "1", then 3 through 9, then nine digits. For example,
        // "13800000000" passes and "12800000000" fails. Null input throws.
        String regExp = "^[1][3-9][0-9]{9}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(inputPhone);
        return m.matches();
    }
}
