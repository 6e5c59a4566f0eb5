package com.zennevio.jsfountain_extension_callphone;

/**
 * 占位用的空R类
 */
public final class R {
  private R() {
  }
}
