/*
 * Provides the client's ISafeShutdown implementation; its safeShutdown method has an empty body
 * and performs no work.
 */
package com.ai.aif.csf.client.safe.shutdown;

import com.ai.aif.csf.api.common.safe.shutdown.ISafeShutdown;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientSafeShutdown implements ISafeShutdown {

    private static final transient Log LOGGER = LogFactory.getLog(ClientSafeShutdown.class);

    @Override
    public void safeShutdown() {
    }
}
