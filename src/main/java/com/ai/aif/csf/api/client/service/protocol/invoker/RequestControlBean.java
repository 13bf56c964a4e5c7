/*
 * Immutable per-request bundle handed to IProtocolClientInvoker: the resolved service info, a
 * cross-center flag and the host chosen for this call.
 */
package com.ai.aif.csf.api.client.service.protocol.invoker;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.zookeeper.client.URL;

/**
 * 一次请求的控制信息：服务信息、是否跨中心、选中的主机
 */
public class RequestControlBean {

    private final ClientServiceInfoBean serviceBean;
    private final boolean crossCenter;
    private final URL chosenHost;

    public RequestControlBean(ClientServiceInfoBean serviceBean, boolean crossCenter, URL chosenHost) {
        this.serviceBean = serviceBean;
        this.crossCenter = crossCenter;
        this.chosenHost = chosenHost;
    }

    public ClientServiceInfoBean getServiceBean() {
        return serviceBean;
    }

    public String getServiceCode() {
        return serviceBean.getServiceCode();
    }

    public URL getChosenHost() {
        return chosenHost;
    }

    /**
     * 客户端超时(ms)，即服务信息中的前端超时
     */
    public int getClientTimeout() {
        // Narrowing cast of the frontend timeout; the unset value -1 stays -1, so invokers see -1
        // when no client timeout was set.
        return (int) serviceBean.getFrontendTimeout();
    }
}
