package com.zennevio.jsfountain_extension_location;

public final class R {
    private R() {
    }
}
