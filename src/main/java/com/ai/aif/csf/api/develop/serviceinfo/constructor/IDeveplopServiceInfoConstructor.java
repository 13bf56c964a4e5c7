/*
 * Builds the local-call class and method pair for a service code, throwing CsfException when none
 * can be made.
 */
package com.ai.aif.csf.api.develop.serviceinfo.constructor;

import com.ai.aif.csf.common.exception.CsfException;

/**
 * 开发模式下根据服务编码构造本地调用信息
 */
public interface IDeveplopServiceInfoConstructor {

    DevelopServiceInfoBean constructor(String serviceCode) throws CsfException;
}
