/*
 * Reads this process's center code from configuration on each call, empty when unset.
 */
package com.ai.aif.csf.servicerouter.config;

import com.ai.aif.csf.configure.factory.XConfig;

public class RouterRegistryConfig {

    private RouterRegistryConfig() {
    }

    /**
     * 本进程所属的中心编码，csf.center.code
     */
    public static String getCsfCenterCode() {
        return XConfig.getProperty("csf.center.code", "");
    }
}
