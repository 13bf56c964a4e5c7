/*
 * Reads routing data from the registry through one lazily created ZooKeeper client. The node paths
 * are built from the configured root, and getData turns any registry failure into a CsfException.
 * Missing service nodes map to null, missing sla nodes map to 0, and missing host lists map to an
 * empty list. getCenter starts the catalog chain used to read per-center policies.
 */
package com.ai.aif.csf.servicerouter;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.catelog.centers.center.CenterCatalog;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.servicerouter.config.RouterEnvConfig;
import com.ai.aif.csf.servicerouter.utils.ServiceInfo;
import com.ai.aif.csf.zookeeper.client.URL;
import com.ai.aif.csf.zookeeper.client.ZookeeperClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 服务路由：从注册中心读取服务信息、主机列表与中心策略
 * <p>服务：R services/&lt;服务编码&gt;/&lt;版本&gt;，数据为服务 URL</p>
 * <p>主机：R &lt;租户,默认 centers&gt;/&lt;中心&gt;/hosts/&lt;地址&gt;</p>
 */
public class ServiceRouter {

    /**
     * volatile makes the double-checked creation in getClient publish a fully built client to
     * other threads.
     */
    private static volatile ZookeeperClient client = null;

    private ServiceRouter() {
    }

    /**
     * The first call connects with the address configured at that moment; later address changes
     * have no effect on the cached client.
     */
    public static ZookeeperClient getClient() {
        if (client == null) {
            synchronized (ServiceRouter.class) {
                if (client == null) {
                    client = new ZookeeperClient(RouterEnvConfig.getZkAddress());
                }
            }
        }
        return client;
    }

    /**
     * @return 服务信息，注册中心中没有时为 null
     */
    public static ServiceInfo getServiceInfo(String serviceCode, String version) throws CsfException {
        // With the default root, code S1 and version 1.0 read node busidomain/services/S1/1.0.
        String data = getData(RouterEnvConfig.getZkRootPath() + "services/" + serviceCode + "/" + version);
        return StringUtils.isBlank(data) ? null : new ServiceInfo(serviceCode, version, URL.valueOf(data));
    }

    /**
     * 中心的主机列表；路由信息带有非空的值(如 REGION_ID)时，去掉该参数不同的主机
     */
    public static List<URL> getHostList(String tenant, String center, boolean crossCenter, RouterInfo routerInfo)
            throws CsfException {
        // A blank tenant falls back to the shared centers subtree.
        String owner = StringUtils.isBlank(tenant) ? "centers" : tenant;
        String path = RouterEnvConfig.getZkRootPath() + owner + "/" + center + "/hosts";
        List<String> children;
        try {
            children = getClient().getChildren(path);
        } catch (Exception e) {
            throw new CsfException(CsfError.ZOOKEEPER_OPERATE_ERROR, new Object[]{path}, e);
        }
        List<URL> hosts = new ArrayList<URL>();
        // Each child name is itself a URL string, parsed here with its parameters.
        for (String child : children) {
            URL host = URL.valueOf(child);
            // Example with key REGION_ID and value 571: child h1:8080?REGION_ID=571 is kept, while
            // h2:8080?REGION_ID=572 and a host without that parameter are dropped. A null
            // routerInfo or a blank value keeps every host.
            if (routerInfo == null || StringUtils.isBlank(routerInfo.getValue())
                    || routerInfo.getValue().equals(host.getParameter(routerInfo.getKey()))) {
                hosts.add(host);
            }
        }
        return hosts;
    }

    public static CenterCatalog getCenter(String center) {
        // The trailing slash lets CenterCatalog append child segments directly.
        return new CenterCatalog(RouterEnvConfig.getZkRootPath() + "centers/" + center + "/");
    }

    /**
     * 中心的双机房高可用(sla)级别，没有配置或中心为空时为 0
     */
    public static int getSlaLevel(String center) throws CsfException {
        if (StringUtils.isBlank(center)) {
            return 0;
        }
        String data = getData(RouterEnvConfig.getZkRootPath() + "centers/" + center + "/policies/sla");
        // Surrounding whitespace is trimmed before parsing; non-numeric data throws
        // NumberFormatException.
        return StringUtils.isBlank(data) ? 0 : Integer.parseInt(data.trim());
    }

    /**
     * @return 节点数据，节点不存在时为 null
     */
    public static String getData(String path) throws CsfException {
        try {
            // The path is relative; the client prepends the leading slash.
            return getClient().getData(path);
        } catch (Exception e) {
            throw new CsfException(CsfError.ZOOKEEPER_OPERATE_ERROR, new Object[]{path}, e);
        }
    }
}
