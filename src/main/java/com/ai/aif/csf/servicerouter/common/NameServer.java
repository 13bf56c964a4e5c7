/*
 * Direct-connect name service. isSimple reads the switch on every call, and getServiceInfo builds
 * client service information from configured addresses instead of the registry. When several
 * addresses are listed, one is picked at random per call.
 */
package com.ai.aif.csf.servicerouter.common;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.client.direct.CfgDirectConfig;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Random;

import org.apache.commons.lang.StringUtils;

/**
 * 名字服务；简单模式(csf.nameserver.simple=true)下不访问注册中心，服务地址取自直连配置
 */
public class NameServer {

    public boolean isSimple() {
        // parseBoolean treats only true, case-insensitive, as enabled; any other value counts as
        // false.
        return Boolean.parseBoolean(XConfig.getProperty("csf.nameserver.simple", "false"));
    }

    /**
     * 简单模式下根据 csf.client.direct.service.&lt;服务编码&gt; 构造直连的服务信息
     */
    public ClientServiceInfoBean getServiceInfo(String serviceCode, String version) throws CsfException {
        String address = XConfig.get(CfgDirectConfig.class).serviceDirect().getString(serviceCode);
        if (StringUtils.isBlank(address)) {
            // A service with no direct address configured cannot be resolved and fails here.
            throw new CsfException(CsfError.CLIENT_SERVICE_BASEINFO_EMPTY, serviceCode);
        }
        String[] addresses = address.split(";");
        // Addresses are separated by semicolons, e.g. a:1;b:2 picks either one with equal chance
        // on each call.
        URL url = URL.valueOf(addresses[new Random().nextInt(addresses.length)]);
        if (StringUtils.isBlank(url.getParameter("protocol")) && StringUtils.isNotBlank(url.getProtocol())) {
            url = url.addParameter("protocol", url.getProtocol());
        }
        ClientServiceInfoBean bean = new ClientServiceInfoBean(serviceCode, version, url);
        bean.setDirectConnect(true);
        bean.setFinalProtocolType(ProtocolType.getProtocolType(bean.getProtocol()));
        return bean;
    }
}
