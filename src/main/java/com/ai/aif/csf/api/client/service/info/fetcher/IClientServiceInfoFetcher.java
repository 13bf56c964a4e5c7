/*
 * Looks up a service's basic client-side info by service code and version, and fails with
 * CsfException.
 */
package com.ai.aif.csf.api.client.service.info.fetcher;

import com.ai.aif.csf.common.exception.CsfException;

/**
 * 客户端获取服务基本信息
 */
public interface IClientServiceInfoFetcher {

    ClientServiceInfoBean fetchByServiceCode(String serviceCode, String version) throws CsfException;
}
