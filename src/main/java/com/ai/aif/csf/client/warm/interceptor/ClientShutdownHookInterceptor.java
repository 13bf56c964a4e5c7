/*
 * Warmup interceptor that registers a JVM shutdown hook thread when afterWarmup is called. The
 * hook first runs the client's own safe shutdown. It then instantiates each custom ISafeShutdown
 * class named in the semicolon-separated configuration and calls them in order. Each failure is
 * logged, and the remaining steps still run. The before-warmup and exception callbacks do nothing.
 */
package com.ai.aif.csf.client.warm.interceptor;

import com.ai.aif.csf.api.common.safe.shutdown.ISafeShutdown;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.client.safe.shutdown.ClientSafeShutdown;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.shutdown.ShutdownHook;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.config.client.safe.CfgClientSafeShutdown;
import com.ai.aif.csf.configure.factory.XConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 安全停机挂钩
 */
public class ClientShutdownHookInterceptor implements IWarmupInterceptor {
    private static final transient Log LOGGER = LogFactory.getLog(ClientShutdownHookInterceptor.class);

    public void beforeWarmup() throws CsfException {

    }

    public void afterWarmup() throws CsfException {
        ShutdownHook.addShutdownHook(new Thread() {
            public void run() {
                ISafeShutdown shutdown = new ClientSafeShutdown();
                try {
                    shutdown.safeShutdown();
                } catch (Exception e1) {
                    ClientShutdownHookInterceptor.LOGGER.error("安全停机失败", e1);
                }
                // StringUtils.split drops empty tokens and returns null for null input, so
                // "a.B;;c.D" yields two class names.
                String[] customs = StringUtils.split(
                        XConfig.get(CfgClientSafeShutdown.class).custom(), ";");
                if (customs == null || customs.length == 0) {
                    return;
                }
                for (String custom : customs) {
                    ISafeShutdown customIns = null;
                    try {
                        // Each custom class is instantiated fresh inside the hook. A failure
                        // either to create it or to shut it down is logged, and the next class is
                        // still tried.
                        customIns = 
                                (ISafeShutdown)CsfUtils.instanceObject(
                                        custom, ISafeShutdown.class);
                        customIns.safeShutdown();
                    } catch (Exception e) {
                        ClientShutdownHookInterceptor.LOGGER.error("安全停机选项失败", e);
                    }
                }
            }
        });
    }

    public void exceptionWarmup(Throwable e) {
    }
}
