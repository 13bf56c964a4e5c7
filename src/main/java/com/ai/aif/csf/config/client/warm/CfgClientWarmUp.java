/*
 * Supplies the custom warm-upper and interceptor class lists in the ';'-separated form that
 * AbstractWarmUpperManager splits, each empty when unset.
 */
package com.ai.aif.csf.config.client.warm;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 客户端预热配置，类名以 ; 分隔
 */
public class CfgClientWarmUp {

    public String warmUpper() {
        return XConfig.getProperty("csf.client.warm.upper", "");
    }

    public String warmUpInterceptor() {
        return XConfig.getProperty("csf.client.warm.interceptor", "");
    }
}
