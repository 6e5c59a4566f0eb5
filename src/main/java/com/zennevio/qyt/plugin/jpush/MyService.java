/*
 * Subclass of the JPush JCommonService that adds no behaviour of its own.
 */
package com.zennevio.qyt.plugin.jpush;

import cn.jpush.android.service.JCommonService;

public class MyService extends JCommonService {
}
