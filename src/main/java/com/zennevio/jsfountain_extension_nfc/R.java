package com.zennevio.jsfountain_extension_nfc;

public final class R {

    /**
     * 私有构造，禁止new
     */
    private R() {
    }
}
