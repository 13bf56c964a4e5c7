/*
 * Routing key and value fixed at build time, which getHostList uses to filter hosts by a matching
 * parameter; service, version, center and the two maps are set afterwards through setters.
 */
package com.ai.aif.csf.servicerouter.common;

import java.util.Map;

/**
 * 一次路由的信息：路由键值(如 REGION_ID)与调用的服务
 */
public class RouterInfo {

    private final String key;
    private final String value;
    private String servicecode;
    private String version;
    private String centercode;
    private Map busiMap;
    private Map sysMap;

    /**
     * Private so that instances come only from buildRouterInfo.
     */
    private RouterInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public static RouterInfo buildRouterInfo(String key, String value) {
        return new RouterInfo(key, value);
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setServicecode(String servicecode) {
        this.servicecode = servicecode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCentercode(String centercode) {
        this.centercode = centercode;
    }

    public void setBusiMap(Map busiMap) {
        this.busiMap = busiMap;
    }

    public void setSysMap(Map sysMap) {
        this.sysMap = sysMap;
    }
}
