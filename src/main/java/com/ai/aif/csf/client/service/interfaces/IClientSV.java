package com.ai.aif.csf.client.service.interfaces;

import java.util.Map;

/**
 * 客户端服务接口
 */
public interface IClientSV {
    /**
     * 同步调用服务
     *
     */
    public <T> T service( Map params) throws Exception;

    /**
     * Service call taking a second map of call options besides the parameters.
     */
    public Object service(Map params, Map options) throws Exception;

    /**
     * 同步调用服务
     *
     * @param timeout 服务调用超时值
     */
    public Object service( Map params, long timeout) throws Exception;

    /**
     * 同步或异步服务调用
     *
     * @param async 指定调用方式同步或异步
     */
    public Object service( Map params, boolean async) throws Exception;

    /**
     * 同步或异步服务调用
     *
     * @param timeout 服务调用超时值
     * @param async   指定调用方式同步或异步
     */
    public Object service( Map params, boolean async, long timeout)
            throws Exception;
}
