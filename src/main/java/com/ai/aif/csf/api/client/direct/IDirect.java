/*
 * Maps a service code to its owning center code, failing with CsfException.
 */
package com.ai.aif.csf.api.client.direct;

import com.ai.aif.csf.common.exception.CsfException;

/**
 * 开发模式下根据服务编码获取服务归属中心
 */
public interface IDirect {

    String getCenterCodeByServiceCode(String serviceCode) throws CsfException;
}
