/*
 * Reads circuit-breaker settings on every call, so a changed System property applies to the next
 * read.
 */
package com.ai.aif.csf.config.client.circuit;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 熔断配置
 */
public class CfgCircuitBreaker {

    public boolean getCbEnable() {
        // Only 'true', in any case, enables this; any other text disables it.
        return Boolean.parseBoolean(XConfig.getProperty("csf.client.cb.enable", "false"));
    }

    public boolean getCbThreadIsolationEnable() {
        return Boolean.parseBoolean(XConfig.getProperty("csf.client.cb.thread.isolation", "false"));
    }

    public int getCbHostErrorThreshold() {
        // parseInt throws NumberFormatException for a non-numeric value instead of falling back to
        // the default.
        return Integer.parseInt(XConfig.getProperty("csf.client.cb.host.error.threshold", "50"));
    }

    public int getCbServiceErrorThreshold() {
        return Integer.parseInt(XConfig.getProperty("csf.client.cb.service.error.threshold", "50"));
    }

    public int getCbStatisticsWindow() {
        return Integer.parseInt(XConfig.getProperty("csf.client.cb.window", "10000"));
    }

    public int getCbRequestVolumeThreshold() {
        return Integer.parseInt(XConfig.getProperty("csf.client.cb.request.volume", "20"));
    }
}
