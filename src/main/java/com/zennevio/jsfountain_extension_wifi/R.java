package com.zennevio.jsfountain_extension_wifi;

public final class R {
    private R() {}
}
