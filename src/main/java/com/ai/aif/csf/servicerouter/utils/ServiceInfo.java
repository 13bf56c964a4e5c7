/*
 * Immutable holder for one registry service entry, built by ServiceRouter.getServiceInfo from the
 * service node's data parsed as a URL.
 */
package com.ai.aif.csf.servicerouter.utils;

import com.ai.aif.csf.zookeeper.client.URL;

/**
 * 注册中心中的服务信息
 */
public class ServiceInfo {

    private final String serviceCode;
    private final String version;
    private final URL url;

    public ServiceInfo(String serviceCode, String version, URL url) {
        this.serviceCode = serviceCode;
        this.version = version;
        this.url = url;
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
}
