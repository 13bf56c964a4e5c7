/*
 * Holds the single development-mode handler that turns a service code into a
 * DevelopServiceInfoBean. On the first getInstance call, the class named by
 * CfgDirectConfig.constructor() is loaded, checked against IDeveplopServiceInfoConstructor and
 * instantiated. Every later call to constructor forwards to that one handler. Unlike the exception
 * and extension adapters, there is no default class to fall back on when the setting is empty.
 */
package com.ai.aif.csf.client.service.develop.pattern;

import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.IDeveplopServiceInfoConstructor;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.config.client.direct.CfgDirectConfig;
import com.ai.aif.csf.configure.factory.XConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DevelopServiceInfoConstructorAdapter {
    private static final transient Log LOGGER = LogFactory.getLog(DevelopServiceInfoConstructorAdapter.class);
    private static volatile DevelopServiceInfoConstructorAdapter INSTANCE = null;
    private static Object LOCKER = new Object();

    private IDeveplopServiceInfoConstructor handler = null;

    public static DevelopServiceInfoConstructorAdapter getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    // The adapter is built and initialised in a local variable and published only
                    // after init succeeds, so other threads never see a null handler. If init
                    // throws, INSTANCE stays null and the next call tries again.
                    DevelopServiceInfoConstructorAdapter instance = new DevelopServiceInfoConstructorAdapter();
                    instance.init();
                    INSTANCE = instance;
                }
            }
        }

        return INSTANCE;
    }

    private void init() throws CsfException {
        CfgDirectConfig cfgDirectConfig = XConfig.get(CfgDirectConfig.class);
        String constructor = cfgDirectConfig.constructor();

        // The guard avoids building the message when debug logging is off; the message records
        // which implementation class was configured.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("开发模式根据服务编码获取服务调用信息的实现类为：" + constructor);
        }

        Class constructorClass = null;
        try {
            constructorClass = ClassTools.loadClass(constructor);
        } catch (ClassNotFoundException ex) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{constructor}, ex);
        }

        // Checked before the cast so a misconfigured class fails with CLASS_NOT_IMPL_INTERFACE
        // naming the class.
        if (!IDeveplopServiceInfoConstructor.class.isAssignableFrom(constructorClass)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{constructor, "IDeveplopServiceInfoConstructor"});
        }

        try {
            handler = (IDeveplopServiceInfoConstructor) constructorClass.newInstance();
        } catch (Exception ex) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{constructor}, ex);
        }
    }

    /**
     * The service code goes straight to the configured handler, and its result, null included, is
     * returned unchanged.
     */
    public DevelopServiceInfoBean constructor(String serviceCode) throws CsfException {
        return handler.constructor(serviceCode);
    }
}
