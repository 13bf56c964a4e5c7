/*
 * Decides how a client reaches a service and hands out the matching invoker. getServiceInfo
 * fetches the service's base info and turns its protocol string into a protocol type. It may then
 * swap REMOTE for SOCKET, and it switches to LOCAL when the service's center is one this process
 * hosts, recording the result on the bean. Callers then pass that type to getInvoker, which
 * delegates to ProtocolInvokerManager.
 */
package com.ai.aif.csf.client.service.protocol.invoker.factory;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.client.service.info.manager.ClientServiceInfoManager;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.ai.aif.csf.config.common.process.CfgProcInfo;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.module.ModuleManager;
import com.ai.aif.csf.servicerouter.common.NameServer;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProtocolInvokerFactory {
    private static final transient Log LOGGER = LogFactory.getLog(ProtocolInvokerFactory.class);

    private ProtocolInvokerFactory() {
    }

    private static Category.ProtocolType getFinalProtocolType(Category.ProtocolType originalType,
                                                     ClientServiceInfoBean serviceInfo) throws CsfException {
        List<String> centers = XConfig.get(CfgProcInfo.class).centers();
        String currentCenter = StringUtils.trim(serviceInfo.getCenterCode());
        for (String center : centers) {
            // Each configured entry is reduced with CsfUtils.getCenterCode before a
            // case-insensitive comparison with the trimmed center code of the service.
            if (CsfUtils.getCenterCode(center).equalsIgnoreCase(currentCenter)) {
                // 如果找到，则说明客户端与服务处于同一分中心，调用本地服务
                return Category.ProtocolType.LOCAL;
            }
        }
        // With no match, the type chosen so far is kept, and that type may already be SOCKET in
        // place of REMOTE.
        return originalType;
    }

    public static ClientServiceInfoBean getServiceInfo(String serviceCode, String version) throws CsfException {
        NameServer nameServer = ModuleManager.get(NameServer.class);
        // Simple mode returns the name server's info as it is, skipping both the null check and
        // the protocol decision below.
        if (nameServer.isSimple()){
            return nameServer.getServiceInfo(serviceCode, version);
        }
        ClientServiceInfoBean serviceInfo = ClientServiceInfoManager.getInstance()
                .getClientServiceInfo(serviceCode, version);
        if (serviceInfo == null) {
            throw new CsfException(CsfError.CLIENT_SERVICE_BASEINFO_EMPTY, new Object[]{serviceCode});
        }
        Category.ProtocolType originalType = Category.ProtocolType.getProtocolType(serviceInfo.getProtocol());

        // The REMOTE-to-SOCKET swap runs before the center check, so a service in a local center
        // still ends up LOCAL.
        if (originalType == Category.ProtocolType.REMOTE && ProtocolUtils.replaceRemoteWithSocket()) {
            originalType = Category.ProtocolType.SOCKET;
        }

        Category.ProtocolType finalType = getFinalProtocolType(originalType, serviceInfo);
        // The decision is written onto the bean the fetcher returned, so anyone else holding that
        // same object also sees the final type.
        serviceInfo.setFinalProtocolType(finalType);

        if (LOGGER.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("服务编码:" + serviceInfo.getServiceCode() + "归属中心为:" + serviceInfo.getCenterCode())
                    .append(",csf.integrated.centers配置项值为:" + XConfig.get(CfgProcInfo.class).centers())
                    .append(",最终决策协议类型为:" + finalType);
            LOGGER.debug(sb.toString());

            LOGGER.debug("客户端获取到的服务信息:" + serviceInfo);
        }
        return serviceInfo;
    }

    public static IProtocolClientInvoker getInvoker(Category.ProtocolType protocolType) throws CsfException {
       return ProtocolInvokerManager.getInvoker(protocolType);
    }
}
