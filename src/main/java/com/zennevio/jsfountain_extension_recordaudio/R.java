package com.zennevio.jsfountain_extension_recordaudio;

public final class R {

    private R() {
    }
}
