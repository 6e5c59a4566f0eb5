package com.zennevio.jsfountain_extension_cropimage;

public final class R {
    private R() {
    }
}
