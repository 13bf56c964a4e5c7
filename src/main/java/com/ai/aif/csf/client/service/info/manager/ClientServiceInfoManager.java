/*
 * Lazily creates one process-wide holder for the client service-info fetcher, whose implementation
 * class is named in the client extension configuration and created by reflection. getInstance
 * builds and initialises the instance under a lock. After that, getClientServiceInfo passes each
 * service code and version straight to the fetcher. Any configuration error surfaces as a
 * CsfException from the first successful-looking getInstance call, since nothing is published
 * until init succeeds.
 */
package com.ai.aif.csf.client.service.info.manager;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.info.fetcher.IClientServiceInfoFetcher;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.config.client.extention.CfgClientExtendtion;
import com.ai.aif.csf.configure.factory.XConfig;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClientServiceInfoManager {
    private static final transient Log LOGGER = LogFactory.getLog(ClientServiceInfoManager.class);
    /**
     * Volatile so the unlocked read in getInstance sees only an instance whose init has fully
     * completed.
     */
    private static volatile ClientServiceInfoManager INSTANCE = null;
    private static Object LOCKER = new Object();
    private IClientServiceInfoFetcher clientFetcher = null;

    private ClientServiceInfoManager() {
    }

    public static ClientServiceInfoManager getInstance() throws CsfException {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    ClientServiceInfoManager t = new ClientServiceInfoManager();
                    // init runs before the instance is published, so if it throws, INSTANCE stays
                    // null and the next getInstance call retries the whole setup.
                    t.init();
                    INSTANCE = t;
                }
            }
        }
        return INSTANCE;
    }

    private void init() throws CsfException {
        String clientFetcherStr = XConfig.get(CfgClientExtendtion.class).getClientServiceInfoFetcher();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("客户端服务信息获取类：" + clientFetcherStr);
        }
        Class fetcherClazz = null;
        try {
            fetcherClazz = ClassTools.loadClass(clientFetcherStr);
        } catch (ClassNotFoundException e) {
            throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{clientFetcherStr}, e);
        }
        // Checked before instantiating so that a configured class that is not a fetcher fails with
        // CLASS_NOT_IMPL_INTERFACE rather than a ClassCastException.
        if (!IClientServiceInfoFetcher.class.isAssignableFrom(fetcherClazz)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{clientFetcherStr, "IClientServiceInfoFetcher"});
        } else {
            try {
                // Needs an accessible no-argument constructor; any failure, including an exception
                // thrown by that constructor, becomes CLASS_INSTANCE_ERROR.
                this.clientFetcher = (IClientServiceInfoFetcher) fetcherClazz.newInstance();
            } catch (Exception e) {
                throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{clientFetcherStr}, e);
            }
        }
    }

    public ClientServiceInfoBean getClientServiceInfo(String serviceCode, String version) throws CsfException {
        return this.clientFetcher.fetchByServiceCode(serviceCode,version);
    }
}
