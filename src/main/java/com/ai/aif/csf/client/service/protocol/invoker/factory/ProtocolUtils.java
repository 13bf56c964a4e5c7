/*
 * Exposes the client switch that replaces the REMOTE protocol with SOCKET, reading it from
 * configuration once through a lazily initialised holder class.
 */
package com.ai.aif.csf.client.service.protocol.invoker.factory;

import com.ai.aif.csf.config.client.control.CfgClientControl;
import com.ai.aif.csf.configure.factory.XConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProtocolUtils {
    private static final transient Log LOGGER = LogFactory.getLog(ProtocolUtils.class);

    private ProtocolUtils() {
    }

    public static boolean replaceRemoteWithSocket() {
        return Holder.REPLACE_REMOTE_WITH_SOCKET;
    }

    private static class Holder {

        /**
         * Set on the first outer call, thread-safely by class initialisation. The unqualified call
         * resolves to Holder's own method, not the outer one.
         */
        private static final boolean REPLACE_REMOTE_WITH_SOCKET = replaceRemoteWithSocket();

        private static boolean replaceRemoteWithSocket() {
            return XConfig.get(CfgClientControl.class).getReplaceRemoteWithSocket();
        }
    }
}
