/*
 * Reads the custom safe-shutdown class list from csf.client.safe.shutdown.custom, empty when
 * unset.
 */
package com.ai.aif.csf.config.client.safe;

import com.ai.aif.csf.configure.factory.XConfig;

public class CfgClientSafeShutdown {

    /**
     * 自定义的安全停机类，以 ; 分隔
     */
    public String custom() {
        return XConfig.getProperty("csf.client.safe.shutdown.custom", "");
    }
}
