/*
 * Turns ServiceRouter's lookup for a code and version into a ClientServiceInfoBean holding code,
 * version and URL. It throws CLIENT_SERVICE_BASEINFO_EMPTY when the router knows no such service.
 */
package com.ai.aif.csf.client.service.info.fetcher;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.info.fetcher.IClientServiceInfoFetcher;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;

/**
 *通过服务路由来获取服务基本信息
 */
public class FetchServiceInfoFromServiceRouter implements IClientServiceInfoFetcher {

    @Override
    public ClientServiceInfoBean fetchByServiceCode(String serviceCode, String version) throws CsfException {
        ServiceInfo info = ServiceRouter.getServiceInfo(serviceCode, version);
        if (info == null) {
            throw new CsfException(CsfError.CLIENT_SERVICE_BASEINFO_EMPTY, new Object[]{serviceCode});
        }
        return convert(info);
    }

    /**
     * Public and null-tolerant: a null ServiceInfo yields null, though fetchByServiceCode never
     * passes null here.
     */
    public ClientServiceInfoBean convert(ServiceInfo info) {
        return info == null ? null : new ClientServiceInfoBean(info.getServiceCode(), info.getVersion(), info.getUrl());
    }

}
