/*
 * Pairs a condition string with a map of extra HTTP headers. When a navigated URL contains the
 * condition, the web activity reloads that URL with those headers.
 */
package com.zennevio.jsfountain.base;

import java.util.HashMap;

public class AdditionalHttpHeadersBean {
    private String condition;
    private HashMap<String, String> additionalHttpHeaders;

    public HashMap<String, String> getAdditionalHttpHeaders() {
        return additionalHttpHeaders;
    }

    public String getCondition() {
        return condition;
    }

    public void setAdditionalHttpHeaders(HashMap<String, String> additionalHttpHeaders) {
        this.additionalHttpHeaders = additionalHttpHeaders;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}
