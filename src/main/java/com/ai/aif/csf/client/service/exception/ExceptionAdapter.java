/*
 * Chooses the client-side exception handler once and forwards platform and business failures to
 * it. init reads the handler class from CfgClientExtendtion and falls back to
 * DefaultClientExceptionHandler when the setting is empty. It then loads, checks and instantiates
 * that class. getInstance publishes the adapter only after init has set the handler, and the two
 * handle methods pass their arguments to that handler unchanged.
 */
package com.ai.aif.csf.client.service.exception;

import com.ai.aif.csf.api.client.exception.handler.IExceptionHandler;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.client.extention.CfgClientExtendtion;
import com.ai.aif.csf.configure.factory.XConfig;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExceptionAdapter {
    private static final transient Log LOGGER = LogFactory.getLog(ExceptionAdapter.class);
    private static volatile ExceptionAdapter INSTANCE = null;
    private static Object LOCKER = new Object();

    private IExceptionHandler handler = null;

    public static ExceptionAdapter getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    // Initialising the local instance before assigning INSTANCE means a concurrent
                    // caller never receives an adapter without a handler. A failed init leaves
                    // INSTANCE null, so a later call retries.
                    ExceptionAdapter instance = new ExceptionAdapter();
                    instance.init();
                    INSTANCE = instance;
                }
            }
        }

        return INSTANCE;
    }

    private void init() throws CsfException {
        CfgClientExtendtion cfgExtendtion = XConfig.get(CfgClientExtendtion.class);

        String exceptionHandler = cfgExtendtion.getClientExceptionHandler();
        // An empty setting selects the built-in default, so an unconfigured client still gets a
        // working handler instead of a class-loading error.
        if (StringUtils.isEmpty(exceptionHandler)) {
            exceptionHandler = "com.ai.aif.csf.client.service.exception.handler.DefaultClientExceptionHandler";
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("客户端异常处理的实现类为：" + exceptionHandler);
        }

        Class exceptionHandlerClass = null;
        try {
            exceptionHandlerClass = ClassTools.loadClass(exceptionHandler);
        } catch (ClassNotFoundException ex) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{exceptionHandler}, ex);
        }

        // Verified before the cast so a wrong class is reported as CLASS_NOT_IMPL_INTERFACE with
        // its name.
        if (!IExceptionHandler.class.isAssignableFrom(exceptionHandlerClass)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{exceptionHandler, "IExceptionHandler"});
        }

        try {
            // Requires a no-argument constructor; any Exception from creation is wrapped as
            // CLASS_INSTANCE_ERROR.
            handler = (IExceptionHandler) exceptionHandlerClass.newInstance();
        } catch (Exception ex) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{exceptionHandler}, ex);
        }
    }

    /**
     * With the default handler this always throws, as a CsfException rebuilt from rtn and tagged
     * with serviceCode.
     */
    public void handleCsfException(String serviceCode, Map rtn) throws Exception {
        handler.handleCsfException(serviceCode, rtn);
    }

    /**
     * With the default handler this always throws, either ex itself or ex wrapped for the circuit
     * breaker.
     */
    public void handleBusinessException(String serviceCode, Map rtn, Exception ex) throws Exception {
        handler.handleBusinessException(serviceCode, rtn, ex);
    }
}
