/*
 * Monitoring is off unless csf.monitor.enable is 'true', compared case-insensitively.
 */
package com.ai.aif.csf.config.common.monitor;

import com.ai.aif.csf.configure.factory.XConfig;

public class CfgMonitor {

    public boolean isMonitorTurnedOn() {
        return Boolean.parseBoolean(XConfig.getProperty("csf.monitor.enable", "false"));
    }
}
