package com.zennevio.jsfountain_extension_savevideo;

/**
 * @Description 资源类
 */
public final class R {
    private R() {
    }
}
