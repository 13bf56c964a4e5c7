/*
 * Gives the client one configurable IClientExtend hook for custom system parameters, region
 * routing, the cross flag and handling of returned user info. init reads the class name from
 * CfgClientExtendtion and falls back to DefaultClientExtend when it is empty. It then loads,
 * checks and instantiates that class, and getInstance publishes the adapter only after this
 * succeeds. The four hook methods forward to the handler with no extra logic.
 */
package com.ai.aif.csf.client.service.extend;

import com.ai.aif.csf.api.client.extend.IClientExtend;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.config.client.extention.CfgClientExtendtion;
import com.ai.aif.csf.configure.factory.XConfig;

import java.util.Map;

public class ClientExtendAdapter {
    private static volatile ClientExtendAdapter INSTANCE = null;
    private static Object LOCKER = new Object();

    private IClientExtend handler = null;

    public static ClientExtendAdapter getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    // The adapter is published only after init sets the handler; if init throws,
                    // INSTANCE stays null and the next call retries.
                    ClientExtendAdapter instance = new ClientExtendAdapter();
                    instance.init();
                    INSTANCE = instance;
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Private so that adapters are created only through getInstance, which also runs init.
     */
    private ClientExtendAdapter() {
    }

    private void init() throws CsfException {
        CfgClientExtendtion cfgClientExtendtion = XConfig.get(CfgClientExtendtion.class);
        String extend = cfgClientExtendtion.getClientExtend();
        if (StringUtils.isEmpty(extend)) {
            extend = "com.ai.aif.csf.client.service.extend.DefaultClientExtend";
        }

        Class extendHandlerClass = null;
        try {
            extendHandlerClass = ClassTools.loadClass(extend);
        } catch (ClassNotFoundException ex) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{extend}, ex);
        }

        if (!IClientExtend.class.isAssignableFrom(extendHandlerClass)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{extend, "IClientExtend"});
        }

        // Needs a no-argument constructor; any Exception here is wrapped as CLASS_INSTANCE_ERROR
        // naming the class.
        try {
            handler = (IClientExtend) extendHandlerClass.newInstance();
        } catch (Exception ex) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{extend}, ex);
        }
    }

    /**
     * With the default extension this and routeByRegion return null, so callers get null when no
     * extension is configured.
     */
    public Map customSystemParams() {
        return handler.customSystemParams();
    }

    public String routeByRegion() {
        return handler.routeByRegion();
    }

    public boolean isCross() { return handler.isCross(); }

    public void handleReturnedUserInfo(Object userInfo) throws CsfException { handler.handleReturnedUserInfo(userInfo); }
}
