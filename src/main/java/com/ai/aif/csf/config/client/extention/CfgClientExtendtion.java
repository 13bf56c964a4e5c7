/*
 * Class names for client extension points; all except the service-info fetcher default to empty.
 */
package com.ai.aif.csf.config.client.extention;

import com.ai.aif.csf.configure.factory.XConfig;

/**
 * 客户端扩展点配置
 */
public class CfgClientExtendtion {

    public String getClientServiceInfoFetcher() {
        // Falls back to the FetchServiceInfoFromServiceRouter class name when unset.
        return XConfig.getProperty("csf.client.service.info.fetcher",
                "com.ai.aif.csf.client.service.info.fetcher.FetchServiceInfoFromServiceRouter");
    }

    public String getClientExceptionHandler() {
        return XConfig.getProperty("csf.client.exception.handler", "");
    }

    public String getClientExtend() {
        return XConfig.getProperty("csf.client.extend", "");
    }

    public String getClientStub() {
        return XConfig.getProperty("csf.client.stub", "");
    }
}
