package com.zennevio.jsfountain_extension_print;

public final class R {

    /**
     * 私有构造，禁止new
     */
    private R() {
    }
}
