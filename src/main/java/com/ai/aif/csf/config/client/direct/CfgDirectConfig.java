/*
 * Development-mode direct-connect settings; the two map getters strip their prefix, so
 * csf.client.direct.service.echo=A yields {"echo":"A"}.
 */
package com.ai.aif.csf.config.client.direct;

import com.ai.aif.csf.configure.factory.XConfig;
import com.alibaba.fastjson.JSONObject;

/**
 * 开发模式直连配置
 */
public class CfgDirectConfig {

    /**
     * csf.client.direct.service.&lt;服务编码&gt; = 地址，多个以 ; 分隔
     */
    public JSONObject serviceDirect() {
        return XConfig.getByPrefix("csf.client.direct.service.");
    }

    /**
     * csf.client.direct.center.&lt;中心编码&gt; = 地址，多个以 ; 分隔
     */
    public JSONObject centerDirect() {
        return XConfig.getByPrefix("csf.client.direct.center.");
    }

    public String constructor() {
        // Empty by default, meaning no class name is configured.
        return XConfig.getProperty("csf.develop.constructor", "");
    }

    public String centerFetcher() {
        return XConfig.getProperty("csf.develop.center.fetcher", "");
    }
}
