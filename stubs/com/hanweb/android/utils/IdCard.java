package com.hanweb.android.utils;

/**
 * Part of the Hanweb JSSDK stand-in: what it can check of a person without the real service, the
 * name given and the form of the 18-digit resident id number (its check digit, GB 11643).
 * Returns the reason a check fails, or null.
 */
class IdCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";

    static String problem(String appId, String idCard, String name) {
        if (appId == null || appId.trim().isEmpty()) {
            return "未初始化应用标识";
        }
        if (name == null || name.trim().isEmpty()) {
            return "姓名为空";
        }
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]")) {
            return "身份证号格式错误";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17)) ? null : "身份证号校验失败";
    }
}
