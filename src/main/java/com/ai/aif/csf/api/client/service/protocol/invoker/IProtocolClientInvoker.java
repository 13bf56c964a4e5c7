/*
 * Sends one protocol-level request, given control info plus system and business parameter maps,
 * and returns its result as a map.
 */
package com.ai.aif.csf.api.client.service.protocol.invoker;

import java.util.Map;

/**
 * 协议层调用器：返回包含 resultCode、resultMsg、response、returnedUserInfo 的结果
 */
public interface IProtocolClientInvoker {

    Map startRequest(RequestControlBean controlInfo, Map sysParams, Map busiParams) throws Exception;
}
