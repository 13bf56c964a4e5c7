/*
 * Builds direct-connect service info by first asking ServiceRouter for the service, then
 * overriding its URL with a developer-configured address. The per-service setting in
 * CfgDirectConfig.serviceDirect wins over the per-center setting in centerDirect. If neither is
 * set, the URL is cleared and develop invocation info is attached instead, which must exist or the
 * call fails. Configured addresses may list several URLs separated by ';', and one is chosen by
 * the load-balance strategy LBSFactory gives for the center.
 */
package com.ai.aif.csf.client.service.info.fetcher;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.info.fetcher.IClientServiceInfoFetcher;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.client.service.develop.pattern.DevelopServiceInfoConstructorAdapter;
import com.ai.aif.csf.client.service.info.manager.ClientServiceInfoManager;
import com.ai.aif.csf.client.service.loadbalance.ILoadBalanceStrategy;
import com.ai.aif.csf.client.service.loadbalance.LBSFactory;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.client.direct.CfgDirectConfig;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DirectRouterServiceInfo implements IClientServiceInfoFetcher {

    private static final transient Log LOGGER = LogFactory.getLog(ClientServiceInfoManager.class);


    @Override
    public ClientServiceInfoBean fetchByServiceCode(String serviceCode, String version) throws CsfException {
        ServiceInfo info = ServiceRouter.getServiceInfo(serviceCode, version);

        // An unknown service is logged and returns null here, whereas
        // FetchServiceInfoFromServiceRouter throws.
        if (info == null) {
            LOGGER.error("没有发现服务：" + serviceCode);
            return null;
        }

        ClientServiceInfoBean bean = new ClientServiceInfoBean(info.getServiceCode(), info.getVersion(), info.getUrl());
        bean.setDirectConnect(true);

        /**
         * 以服务名称为维度,开发设置的直接连接
         */
        String url = XConfig.get(CfgDirectConfig.class).serviceDirect().getString(serviceCode);
        if (StringUtils.isNotEmpty(url)) {
            URL u = getUrl(bean.getCenterCode(), url);
            bean.setUrl(u);
            return bean;
        }

        /**
         * 以中心代码为维度,开发设置的直接连接
         */
        url = XConfig.get(CfgDirectConfig.class).centerDirect().getString(bean.getCenterCode());
        if (StringUtils.isNotEmpty(url)) {
            URL u = getUrl(bean.getCenterCode(), url);
            bean.setUrl(u);
            return bean;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("直连方式打开，但是没有获取到服务编码:"
                    + serviceCode + ",中心编码:"
                    + bean.getCenterCode() + "的url信息，只获取到中心编码，将只能发起本地调用");
        }
        // The router's URL is dropped, leaving the develop info set on the next line as the way to
        // invoke.
        bean.setUrl(null);
        bean.setDevelopServiceInfoBean(getDevelopInvokeInfo(serviceCode));
        return bean;
    }


    //将获得到的地址转换成URL对象
    private URL getUrl(String centerCode, String url) throws CsfException {
        List<URL> resultList = new ArrayList<URL>();
        // For example "a;b" yields two URLs and the strategy returns one of them. A trailing ';'
        // adds no empty entry, because String.split drops trailing empty strings.
        String[] urls = url.split(";");
        for (int i = 0; i < urls.length; i++)
            resultList.add(URL.valueOf(urls[i]));
        ILoadBalanceStrategy lbs = LBSFactory.getInstance().getLBS(centerCode);
        return lbs.loadBalance(resultList, null);
    }

    private DevelopServiceInfoBean getDevelopInvokeInfo(String serviceCode) throws CsfException {
        DevelopServiceInfoBean dev = DevelopServiceInfoConstructorAdapter.getInstance().constructor(serviceCode);
        if (dev == null) {
            throw new CsfException(CsfError.DEVELOP_NO_SERVICE_INVOKER_INFO, new Object[]{serviceCode});
        }
        return dev;
    }
}
