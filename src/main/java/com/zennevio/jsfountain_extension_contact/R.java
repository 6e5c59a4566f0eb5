package com.zennevio.jsfountain_extension_contact;

public final class R {
    private R() {
    }
}
