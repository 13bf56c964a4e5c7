/*
 * Returns csf.server.name from configuration, empty when unset.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.configure.factory.XConfig;

public class ServerNameUtils {

    private ServerNameUtils() {
    }

    public static String getServerName() {
        return XConfig.getProperty("csf.server.name", "");
    }
}
