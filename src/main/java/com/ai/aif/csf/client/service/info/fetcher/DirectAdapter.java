/*
 * Loads once the IDirect implementation named by CfgDirectConfig.centerFetcher, and forwards
 * center-code lookups to it. getInstance uses double-checked locking on the volatile INSTANCE. It
 * publishes the adapter only after init succeeds, so a failed load leaves INSTANCE null and the
 * next call retries.
 */
package com.ai.aif.csf.client.service.info.fetcher;

import com.ai.aif.csf.api.client.direct.IDirect;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.config.client.direct.CfgDirectConfig;
import com.ai.aif.csf.configure.factory.XConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirectAdapter {

    private static final transient Log LOGGER = LogFactory.getLog(DirectAdapter.class);

    /**
     * Volatile so that other threads see a fully initialized adapter after the unsynchronized null
     * check.
     */
    private static volatile DirectAdapter INSTANCE = null;

    private static Object LOCKER = new Object();

    private IDirect handler = null;


    /**
     * 构造方法
     */
    public DirectAdapter() {

    }

    /**
     * * <p>Description: 获取当前适配器的单例</p>
     *
     * @return DirectAdapter 直连适配器
     * @throws CsfException
     */
    public static DirectAdapter getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    DirectAdapter t = new DirectAdapter();
                    t.init();
                    INSTANCE = t;
                }
            }
        }
        return INSTANCE;
    }

    private void init() throws CsfException {
        String direct = XConfig.get(CfgDirectConfig.class).centerFetcher();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("开发模式根据服务编码获取服务归属中心的实现类为：" + direct);
        }

        Class<?> directClass = null;

        try {
            directClass = ClassTools.loadClass(direct);
        } catch (ClassNotFoundException e) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{direct}, e);
        }

        // 判断该类是否实现了IDirect接口
        if (!IDirect.class.isAssignableFrom(directClass)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{direct, "IDirect"});
        } else {
            try {
                handler = (IDirect) directClass.newInstance();
            } catch (Exception e) {
                throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{direct}, e);
            }
        }
    }

    /**
     * Delegates straight to the loaded handler; whatever it returns, including null or empty, is
     * passed on unchanged.
     */
    public String getCenterCodeByServiceCode(String serviceCode) throws CsfException {
        return handler.getCenterCodeByServiceCode(serviceCode);
    }


}
