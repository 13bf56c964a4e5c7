/*
 * Client hooks called with a service code and its result map: one for CSF errors, and one that
 * also receives the business exception.
 */
package com.ai.aif.csf.api.client.exception.handler;

import java.util.Map;

/**
 * 客户端异常处理
 */
public interface IExceptionHandler {

    void handleCsfException(String serviceCode, Map rtn) throws Exception;

    void handleBusinessException(String serviceCode, Map rtn, Exception ex) throws Exception;
}
