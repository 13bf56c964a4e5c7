/*
 * Reports this process's address and ports from configuration.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.configure.factory.XConfig;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 本进程的地址与端口
 */
public class HostUtils {

    private HostUtils() {
    }

    /**
     * csf.host.ip，默认为本机地址
     */
    public static String getCsfHostIp() {
        // A configured csf.host.ip wins; otherwise the local host address is used, and if the host
        // name cannot be resolved, the loopback address.
        String ip = XConfig.getProperty("csf.host.ip", "");
        if (StringUtils.isNotBlank(ip)) {
            return ip;
        }
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }

    public static String getCsfHostPort() {
        // Ports are returned as strings; callers must parse them.
        return XConfig.getProperty("csf.host.port", "0");
    }

    public static String getMonitorPort() {
        return XConfig.getProperty("csf.monitor.port", "18888");
    }
}
