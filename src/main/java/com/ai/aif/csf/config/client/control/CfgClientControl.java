/*
 * Client call-control settings, read fresh on each call: load-balance name, execute policy,
 * remote-to-socket switch, registry switch and socket timeout.
 */
package com.ai.aif.csf.config.client.control;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 客户端调用控制配置
 */
public class CfgClientControl {

    public String hostLBS() {
        return XConfig.getProperty("csf.client.lbs", "random");
    }

    public String getExecutePolicy() {
        return XConfig.getProperty("csf.client.execute.policy", "Failfast");
    }

    public boolean getReplaceRemoteWithSocket() {
        return Boolean.parseBoolean(XConfig.getProperty("csf.client.remote.to.socket", "false"));
    }

    public boolean registryEnabled() {
        return Boolean.parseBoolean(XConfig.getProperty("csf.client.registry.enabled", "false"));
    }

    public long getClientDefaultSocketTimeout() {
        // Defaults to 30000; a non-numeric value throws NumberFormatException.
        return Long.parseLong(XConfig.getProperty("csf.client.socket.timeout", "30000"));
    }
}
