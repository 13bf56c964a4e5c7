/*
 * Feeds real Hystrix metrics, named like host-port or host-port-service, into ApplicationCmdData
 * and ServiceCmdData and compares the names they keep. The application view keeps only bare
 * host-port commands, and the service view for a given host-port keeps only that application's
 * service commands.
 */
package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.client.monitor.ApplicationCmdDataStream;
import com.ai.aif.csf.client.monitor.ServiceCmdDataStream;
import com.netflix.hystrix.HystrixCommandGroupKey;
import com.netflix.hystrix.HystrixCommandKey;
import com.netflix.hystrix.HystrixCommandMetrics;
import com.netflix.hystrix.strategy.properties.HystrixPropertiesFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

/**
 * 监控数据：应用粒度只取 host-port 命令，服务粒度只取该应用的服务命令
 */
public class MonitorDataTest {

    /**
     * Registers a metrics instance for each name under group "crm" with default command
     * properties; getInstance reuses an instance that is already registered for a key.
     */
    private static List<HystrixCommandMetrics> metrics(String... names) {
        List<HystrixCommandMetrics> list = new ArrayList<HystrixCommandMetrics>();
        for (String name : names) {
            HystrixCommandKey key = HystrixCommandKey.Factory.asKey(name);
            list.add(HystrixCommandMetrics.getInstance(key, HystrixCommandGroupKey.Factory.asKey("crm"),
                    HystrixPropertiesFactory.getCommandProperties(key, null)));
        }
        return list;
    }

    /**
     * Joins command names with single spaces, in collection order, so an empty result gives "".
     */
    private static String names(Collection<HystrixCommandMetrics> metrics) {
        StringBuilder sb = new StringBuilder();
        for (HystrixCommandMetrics m : metrics) {
            sb.append(m.getCommandKey().name()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void applicationDataKeepsHostPortCommands() {
        ApplicationCmdDataStream.ApplicationCmdData data = new ApplicationCmdDataStream.ApplicationCmdData(
                metrics("10.1.1.1-80", "10.1.1.1-80-echo", "plain"), null);
        assertEquals("10.1.1.1-80", names(data.getCommandMetrics()));
    }

    @Test
    public void serviceDataKeepsOnlyThatApplicationsServices() {
        ServiceCmdDataStream.ServiceCmdData data = new ServiceCmdDataStream.ServiceCmdData(
                metrics("10.1.1.1-80", "10.1.1.1-80-echo", "10.1.1.1-8080-add", "10.1.1.2-80-echo"));
        assertEquals("10.1.1.1-80-echo", names(data.getCommandMetrics("10.1.1.1-80")));
    }
}
