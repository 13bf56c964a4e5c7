/*
 * Runs the strategies over three fixed hosts on ports 9001 to 9003, where only s2 carries a
 * hostWeight. Round robin is measured from its first pick, weighted round by counting a full cycle
 * of picks, and consistent hash by feeding wrappers that have made a real local call with a chosen
 * argument. LBSFactory is driven by the csf.client.lbs property and must fall back to RandomLBS
 * for a class that cannot be loaded.
 */
package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.client.service.loadbalance.ConsistentHashLoadBalance;
import com.ai.aif.csf.client.service.loadbalance.LBSFactory;
import com.ai.aif.csf.client.service.loadbalance.RandomLBS;
import com.ai.aif.csf.client.service.loadbalance.RoundLBS;
import com.ai.aif.csf.client.service.loadbalance.WeightedRoundLBS;
import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.common.category.Category.ProtocolType;
import com.ai.aif.csf.stubs.EchoService;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

/**
 * 负载均衡策略
 */
public class LoadBalanceTest {

    /**
     * s2 has hostWeight=3; s1 and s3 set none, and the weighted test expects s3 to get one pick in
     * six.
     */
    private static final List<URL> HOSTS = Arrays.asList(URL.valueOf("127.0.0.1:9001?serverName=s1"),
            URL.valueOf("127.0.0.1:9002?serverName=s2&hostWeight=3"), URL.valueOf("127.0.0.1:9003?serverName=s3"));

    @Test
    public void roundCyclesInOrder() {
        RoundLBS lbs = new RoundLBS();
        // The starting point depends on the strategy's internal state, so later picks are measured
        // from the first; for example first 2 gives 0, 1, 2, 0.
        int first = HOSTS.indexOf(lbs.loadBalance(HOSTS, null));
        for (int i = 1; i <= 4; i++) {
            assertEquals((first + i) % 3, HOSTS.indexOf(lbs.loadBalance(HOSTS, null)));
        }
    }

    @Test
    public void weightedRoundHonoursDetailThenHostWeight() {
        // The detail entry for "s1" is expected to override its weight to 2, so six picks form one
        // full cycle of 2 + 3 + 1.
        WeightedRoundLBS lbs = new WeightedRoundLBS("[{\"ip\":\"s1\",\"weightedRound\":2}]");
        Map<String, Integer> counts = new HashMap<String, Integer>();
        for (int i = 0; i < 6; i++) {
            String name = lbs.loadBalance(HOSTS, null).getParameter("serverName");
            counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
        }
        assertEquals(2, (int) counts.get("s1"));
        assertEquals(3, (int) counts.get("s2"));
        assertEquals(1, (int) counts.get("s3"));
    }

    @Test
    public void consistentHashKeepsOneKeyOnOneHostAndSpreadsOthers() throws Exception {
        ConsistentHashLoadBalance lbs = new ConsistentHashLoadBalance();
        // The hash key comes from the call recorded in the wrapper, so the same argument "k" must
        // keep choosing the same host.
        URL chosen = lbs.loadBalance(HOSTS, calledWith("k"));
        for (int i = 0; i < 3; i++) {
            assertEquals(chosen, lbs.loadBalance(HOSTS, calledWith("k")));
        }
        // A null wrapper must still give a stable choice.
        assertEquals(lbs.loadBalance(HOSTS, null), lbs.loadBalance(HOSTS, null));
        Set<URL> used = new HashSet<URL>();
        for (int i = 0; i < 30; i++) {
            // Thirty different arguments must reach more than one of the three hosts.
            used.add(lbs.loadBalance(HOSTS, calledWith("k" + i)));
        }
        assertTrue(used.size() > 1);
    }

    /** 一个以 arg 为业务参数完成了调用(本地)的 wrapper */
    private static ClientProtocolWrapper calledWith(String arg) throws Exception {
        // Builds a LOCAL-protocol wrapper for EchoService.echo and actually calls it with arg as
        // var_request, so the wrapper carries that argument.
        ClientServiceInfoBean bean = new ClientServiceInfoBean("local_echo", "1.0");
        bean.setFinalProtocolType(ProtocolType.LOCAL);
        bean.setDevelopServiceInfoBean(new DevelopServiceInfoBean(EchoService.class.getName(), "echo"));
        ClientProtocolWrapper wrapper = new ClientProtocolWrapper(bean, false);
        wrapper.init();
        wrapper.service(Collections.singletonMap("var_request", new Object[]{arg}), null);
        return wrapper;
    }

    @Test
    public void factoryBuildsConfiguredClassAndFallsBackToRandom() throws Exception {
        // Set before the factory is asked; getLBS("crm") builds the class named in csf.client.lbs,
        // and an unloadable name yields RandomLBS.
        System.setProperty("csf.nameserver.simple", "true");
        System.setProperty("csf.client.lbs", RoundLBS.class.getName());
        assertTrue(LBSFactory.getInstance().getLBS("crm") instanceof RoundLBS);
        System.setProperty("csf.client.lbs", "com.example.NoSuchStrategy");
        assertTrue(LBSFactory.getInstance().getLBS("crm") instanceof RandomLBS);
    }
}
