/*
 * Reads registry settings from configuration on each call, with no caching.
 */
package com.ai.aif.csf.servicerouter.config;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 注册中心环境配置
 */
public class RouterEnvConfig {

    private RouterEnvConfig() {
    }

    /**
     * 注册中心根路径，csf.zk.root
     */
    public static String getZkRootPath() {
        // Callers append segments without a separator, so an overriding root must end with a
        // slash.
        return XConfig.getProperty("csf.zk.root", "busidomain/");
    }

    /**
     * 注册中心地址，csf.zk.address
     */
    public static String getZkAddress() {
        return XConfig.getProperty("csf.zk.address", "");
    }
}
