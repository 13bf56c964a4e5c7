/*
 * Resolves service info for direct connection without the service router. The center code comes
 * from DirectAdapter's configured IDirect, and the address comes from developer settings in
 * CfgDirectConfig. A per-service address is checked before a per-center one, and either is turned
 * into a bean by fromUrl. With neither, the bean carries only the center code plus required
 * develop invocation info. When several ';'-separated addresses are configured, one is picked by a
 * new RandomLBS rather than a center-specific strategy.
 */
package com.ai.aif.csf.client.service.info.fetcher;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.client.service.info.fetcher.IClientServiceInfoFetcher;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.client.service.develop.pattern.DevelopServiceInfoConstructorAdapter;
import com.ai.aif.csf.client.service.info.manager.ClientServiceInfoManager;
import com.ai.aif.csf.client.service.loadbalance.ILoadBalanceStrategy;
import com.ai.aif.csf.client.service.loadbalance.RandomLBS;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.config.client.direct.CfgDirectConfig;
import com.ai.aif.csf.configure.factory.XConfig;
import com.ai.aif.csf.configure.utils.Strings;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FetchDirectServiceInfo implements IClientServiceInfoFetcher {

    private static final transient Log LOGGER = LogFactory.getLog(ClientServiceInfoManager.class);

    @Override
    public ClientServiceInfoBean fetchByServiceCode(String serviceCode, String version) throws CsfException {
        String centerCode = DirectAdapter.getInstance().getCenterCodeByServiceCode(serviceCode);
        // A missing center code is fatal here, since both the per-center lookup and the bean need
        // it.
        if (StringUtils.isEmpty(centerCode)) {
            throw new CsfException(CsfError.DEVELOP_NO_FOUND_CENTER, new Object[]{serviceCode});
        }

        /**
         * 以服务名称为维度,开发设置的直接连接
         */
        String url = XConfig.get(CfgDirectConfig.class).serviceDirect().getString(serviceCode);
        if (StringUtils.isNotEmpty(url)) {
            return fromUrl(serviceCode, version, centerCode, url);
        }

        /**
         * 以中心代码为维度,开发设置的直接连接
         */
        url = XConfig.get(CfgDirectConfig.class).centerDirect().getString(centerCode);
        if (StringUtils.isNotEmpty(url)) {
            return fromUrl(serviceCode, version, centerCode, url);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("直连方式打开，但是没有获取到服务编码:"
                    + serviceCode + ",中心编码:"
                    + centerCode + "的url信息，只获取到中心编码，将只能发起本地调用");
        }

        return fromCenterCode(serviceCode, version, centerCode);
    }


    /**
     * Used when no address is configured. No URL is set, so the develop info is mandatory and its
     * absence throws.
     */
    private ClientServiceInfoBean fromCenterCode(String serviceCode, String version, String centerCode) throws CsfException {
        ClientServiceInfoBean bean = new ClientServiceInfoBean(serviceCode, version);
        bean.setDirectConnect(true);
        bean.setCenterCode(centerCode);
        bean.setDevelopServiceInfoBean(getDevelopInvokeInfo(serviceCode));
        return bean;
    }

    private ClientServiceInfoBean fromUrl(String serviceCode, String version, String centerCode, String url) throws CsfException {
        URL u = getUrl(centerCode, url);
        // If the URL has no protocol parameter but its address has a scheme, the scheme is copied
        // into the parameter. For example, an address with scheme "tcp" and no protocol parameter
        // gains protocol=tcp.
        String paramProtocol = u.getParameter("protocol");
        String addressProtocol = u.getProtocol();
        if (Strings.isBlank(paramProtocol) && Strings.isNotBlank(addressProtocol)) {
            u = u.addParameter("protocol", addressProtocol);
        }
        ClientServiceInfoBean bean = new ClientServiceInfoBean(serviceCode, version);
        bean.setDirectConnect(true);
        bean.setCenterCode(centerCode);
        bean.setUrl(u);

        //是否在开发模式中使用
        if (u.getParameter("develop", false)) {
            bean.setDevelopServiceInfoBean(getDevelopInvokeInfo(serviceCode));
        }
        return bean;
    }

    //将获得到的地址转换成URL对象
    private URL getUrl(String centerCode, String url) throws CsfException {
        List<URL> resultList = new ArrayList<URL>();
        String[] urls = url.split(";");
        for (int i = 0; i < urls.length; i++)
            resultList.add(URL.valueOf(urls[i]));
        // Random choice is made regardless of center, unlike the LBSFactory strategy in
        // DirectRouterServiceInfo.
        ILoadBalanceStrategy lbs = new RandomLBS();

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
