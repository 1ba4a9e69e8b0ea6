/*
 * Subclasses the JPush common service with no overrides, so its behavior is used unchanged.
 */
package com.belvalix.gpstrack.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
