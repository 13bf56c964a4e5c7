/*
 * Seeds an in-process ZooKeeper and checks how the client reads it back. The seed is one echo
 * service, two crm hosts with different REGION_ID values, one host under tenant t1, and a weighted
 * round-robin policy for crm. The tests cover service info lookup and the error for a missing
 * service, host lists by tenant and region, and the choice between the registry's balancing policy
 * and the configured round strategy.
 */
package com.ai.aif.csf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.client.service.info.fetcher.FetchServiceInfoFromServiceRouter;
import com.ai.aif.csf.client.service.loadbalance.LBSFactory;
import com.ai.aif.csf.client.service.loadbalance.RoundLBS;
import com.ai.aif.csf.client.service.loadbalance.WeightedRoundLBS;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.servicerouter.ServiceRouter;
import com.ai.aif.csf.servicerouter.common.RouterInfo;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 从注册中心读取服务、主机与负载均衡策略
 */
public class RegistryTest {

    private static Registry registry;

    @BeforeClass
    public static void start() throws Exception {
        registry = new Registry();
        System.setProperty("csf.client.lbs", "round");
        registry.put("services/echo/1.0", "csf://crm/echo?center=crm&protocol=http&timeout=3000");
        registry.put("centers/crm/hosts/127.0.0.1:9001?protocol=http&serverName=s1&REGION_ID=north", "");
        registry.put("centers/crm/hosts/127.0.0.1:9002?protocol=http&serverName=s2&REGION_ID=south", "");
        registry.put("t1/crm/hosts/127.0.0.1:9003?protocol=http&serverName=s3", "");
        // The policy is JSON whose blsDetail is itself a JSON string; it gives server s1 weight 3,
        // and s2 has no entry.
        registry.put("centers/crm/policies/bls",
                "{\"blsPolicy\":\"weightedRound\",\"blsDetail\":\"[{\\\"ip\\\":\\\"s1\\\",\\\"weightedRound\\\":3}]\"}");
    }

    @Test
    public void fetchesServiceInfoFromRegistry() throws Exception {
        ClientServiceInfoBean bean = new FetchServiceInfoFromServiceRouter().fetchByServiceCode("echo", "1.0");
        assertEquals("crm", bean.getCenterCode());
        assertEquals(ProtocolType.HTTP, ProtocolType.getProtocolType(bean.getProtocol()));
        assertEquals(3000, bean.getServerTimeout());
        try {
            // An unregistered code must fail with CLIENT_SERVICE_BASEINFO_EMPTY rather than return
            // anything.
            new FetchServiceInfoFromServiceRouter().fetchByServiceCode("missing", "1.0");
            throw new AssertionError("expected CLIENT_SERVICE_BASEINFO_EMPTY");
        } catch (CsfException e) {
            assertEquals(CsfError.CLIENT_SERVICE_BASEINFO_EMPTY.code(), e.getExceptionCode());
        }
    }

    @Test
    public void listsHostsOfCenterTenantAndRegion() throws Exception {
        // An empty tenant means the centers tree. An empty region lists both crm hosts, region
        // south lists only 9002, and tenant t1 lists only its own 9003.
        assertEquals(Arrays.asList(9001, 9002), ports(ServiceRouter.getHostList("", "crm", false, RouterInfo.buildRouterInfo("REGION_ID", ""))));
        assertEquals(Arrays.asList(9003), ports(ServiceRouter.getHostList("t1", "crm", false, RouterInfo.buildRouterInfo("REGION_ID", ""))));
        assertEquals(Arrays.asList(9002), ports(ServiceRouter.getHostList("", "crm", false, RouterInfo.buildRouterInfo("REGION_ID", "south"))));
    }

    @Test
    public void takesWeightedRoundFromRegistryElseConfiguredStrategy() throws Exception {
        assertTrue(LBSFactory.getInstance().getLBS("crm") instanceof WeightedRoundLBS);
        // Center other has no policy node, so the configured csf.client.lbs value, round, applies.
        assertTrue(LBSFactory.getInstance().getLBS("other") instanceof RoundLBS);
        // s1 权重 3，s2 默认权重 1：四次中 s1 三次
        List<URL> hosts = ServiceRouter.getHostList("", "crm", false, RouterInfo.buildRouterInfo("REGION_ID", ""));
        int s1 = 0;
        // Four picks make one full weighted cycle of 3 plus 1, so exactly three of them must pick
        // s1.
        for (int i = 0; i < 4; i++) {
            if ("s1".equals(LBSFactory.getInstance().getLBS("crm").loadBalance(hosts, null).getParameter("serverName"))) {
                s1++;
            }
        }
        assertEquals(3, s1);
    }

    private static List<Integer> ports(List<URL> hosts) {
        List<Integer> ports = new ArrayList<Integer>();
        for (URL u : hosts) {
            ports.add(u.getPort());
        }
        // Sorted so that the comparison does not depend on the order in which ZooKeeper returns
        // children.
        ports.sort(null);
        return ports;
    }
}
