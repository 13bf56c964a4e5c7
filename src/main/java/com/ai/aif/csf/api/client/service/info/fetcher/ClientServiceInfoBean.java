/*
 * Holds what the client knows about one service code and version. Only the code and version are
 * fixed at construction. The URL-backed getters re-read the current URL on each call. Center,
 * direct-connect and DB-cache flags, local-call info, resolved protocol and frontend timeout are
 * plain mutable fields set afterwards through setters, with no synchronization.
 */
package com.ai.aif.csf.api.client.service.info.fetcher;

import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.zookeeper.client.URL;

/**
 * 客户端使用的服务信息；协议、超时、降级与熔断参数取自服务的 URL
 */
public class ClientServiceInfoBean {

    private final String serviceCode;
    private final String version;
    /**
     * Null when built with the two-argument constructor; every URL-backed getter then returns
     * null, or -1 for the timeout.
     */
    private URL url;
    private String centerCode;
    private boolean directConnect = false;
    private boolean DBCache = false;
    private DevelopServiceInfoBean developServiceInfoBean;
    /**
     * Starts as UNKNOWN until a caller sets the protocol actually chosen; getProtocol still
     * returns the raw URL parameter, e.g. http.
     */
    private ProtocolType finalProtocolType = ProtocolType.UNKNOWN;
    /**
     * -1 means no frontend timeout has been set; RequestControlBean narrows this value to int as
     * the client timeout.
     */
    private long frontendTimeout = -1;
    private String serializeType;

    public ClientServiceInfoBean(String serviceCode, String version) {
        this.serviceCode = serviceCode;
        this.version = version;
    }

    public ClientServiceInfoBean(String serviceCode, String version, URL serviceUrl) {
        this(serviceCode, version);
        this.url = serviceUrl;
        // The center is copied once from the URL's center parameter; setUrl later does not refresh
        // it, so change both together.
        this.centerCode = serviceUrl == null ? null : serviceUrl.getParameter("center");
    }

    /**
     * Shared null guard for the string-valued URL getters.
     */
    private String getUrlParameter(String key) {
        return url == null ? null : url.getParameter(key);
    }

    public String getProtocol() {
        return getUrlParameter("protocol");
    }

    /**
     * 服务端超时(ms)，没有配置时为 -1
     */
    public long getServerTimeout() {
        // A null URL yields -1, the same as a missing parameter, so callers need only one check
        // for unset.
        return url == null ? -1 : url.getParameter("timeout", -1);
    }

    public String getDegradeStatus() {
        return getUrlParameter("degrade");
    }

    public String getDegradeCallback() {
        return getUrlParameter("degradeCallback");
    }

    public String getCircuitBreakerConfig() {
        return getUrlParameter("cb");
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getVersion() {
        return version;
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public void setCenterCode(String centerCode) {
        this.centerCode = centerCode;
    }

    public boolean isDirectConnect() {
        return directConnect;
    }

    public void setDirectConnect(boolean directConnect) {
        this.directConnect = directConnect;
    }

    public boolean isDBCache() {
        return DBCache;
    }

    public void setDBCache(boolean DBCache) {
        this.DBCache = DBCache;
    }

    public DevelopServiceInfoBean getDevelopServiceInfoBean() {
        return developServiceInfoBean;
    }

    public void setDevelopServiceInfoBean(DevelopServiceInfoBean developServiceInfoBean) {
        this.developServiceInfoBean = developServiceInfoBean;
    }

    public ProtocolType getFinalProtocolType() {
        return finalProtocolType;
    }

    public void setFinalProtocolType(ProtocolType finalProtocolType) {
        this.finalProtocolType = finalProtocolType;
    }

    public long getFrontendTimeout() {
        return frontendTimeout;
    }

    public void setFrontendTimeout(long frontendTimeout) {
        this.frontendTimeout = frontendTimeout;
    }

    public void setSerializeType(String serializeType) {
        this.serializeType = serializeType;
    }

    @Override
    public String toString() {
        return "ClientServiceInfoBean[serviceCode=" + serviceCode + ",version=" + version + ",center=" + centerCode
                + ",url=" + url + ",directConnect=" + directConnect + ",finalProtocolType=" + finalProtocolType + "]";
    }
}
