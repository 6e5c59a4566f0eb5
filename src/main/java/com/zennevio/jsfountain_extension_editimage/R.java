package com.zennevio.jsfountain_extension_editimage;

public final class R {
    private R() {
    }
}
