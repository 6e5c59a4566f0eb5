package com.hanweb.android.utils;

/**
 * Stand-in for the Hanweb JSSDK's real-name check (proprietary sign-in service, no registry serves
 * it). Without the service it checks what it can from its inputs ({@link IdCard}) and answers
 * success with the id number and name, or failure with the reason.
 */
public class RealNameUtils {

    private static final RealNameUtils INSTANCE = new RealNameUtils();

    public static RealNameUtils getInstance() {
        return INSTANCE;
    }

    public void setRealNameCard(String idCard, String name, RealCallBack callBack) {
        String problem = IdCard.problem(Constant.nameAppId, idCard, name);
        if (problem == null) {
            callBack.onSuccess(idCard, name);
        } else {
            callBack.onFail(problem);
        }
    }
}
