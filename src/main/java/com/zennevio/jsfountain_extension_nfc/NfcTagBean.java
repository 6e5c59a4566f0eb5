/*
 * Holds an NFC tag's id text and its list of tech names, with no validation or copying of the
 * list.
 */
package com.zennevio.jsfountain_extension_nfc;

import java.util.List;

/**
 * NFC标签：id（十六进制文本）与去除包名前缀的tech列表，如NfcA
 */
public class NfcTagBean {
    private String id;
    /**
     * The list reference is stored as given, so later changes to the caller's list show through
     * getTechList.
     */
    private List<String> techList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getTechList() {
        return techList;
    }

    public void setTechList(List<String> techList) {
        this.techList = techList;
    }
}
