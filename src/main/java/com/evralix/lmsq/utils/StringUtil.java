package com.evralix.lmsq.utils;

public class StringUtil {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isValidMobile(String mobile) {
        // The whole string must match: "13800000000" passes, while "+8613800000000" fails.
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
