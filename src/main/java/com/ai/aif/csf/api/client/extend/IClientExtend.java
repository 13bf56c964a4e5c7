/*
 * Declares the client extension hook: extra system parameters for each call, an optional routing
 * region, a cross flag, and a handler for user info the server returns.
 */
package com.ai.aif.csf.api.client.extend;

import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

/**
 * 客户端扩展点
 */
public interface IClientExtend {

    /**
     * 附加到每次调用的系统参数
     */
    Map customSystemParams();

    /**
     * 按区域路由时的区域标识，null 表示不按区域
     */
    String routeByRegion();

    boolean isCross();

    /**
     * 处理服务端返回的用户信息
     */
    void handleReturnedUserInfo(Object userInfo) throws CsfException;
}
