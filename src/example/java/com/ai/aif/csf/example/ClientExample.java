/*
 * Runs a self-contained demo: it starts an in-process ZooKeeper, registers two stub services with
 * a StubProvider, and calls them through the registry via CsfServiceFactory and CsfSimpleCaller.
 * It then switches to the simple name server and calls echo directly at the provider's port.
 * Configuration is passed through System properties, so each property is set before the call that
 * depends on it.
 */
package com.ai.aif.csf.example;

import com.ai.aif.csf.client.service.factory.CsfServiceFactory;
import com.ai.aif.csf.client.service.factory.CsfSimpleCaller;
import com.ai.aif.csf.stubs.EchoService;
import com.ai.aif.csf.stubs.StubProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.curator.test.TestingServer;

/**
 * 示例：进程内启动 ZooKeeper 与替身提供方，经注册中心调用服务两次，再直连调用一次
 */
public class ClientExample {

    public static void main(String[] args) throws Exception {
        TestingServer zk = new TestingServer();
        // Publishes the test server's address under csf.zk.address before the first service
        // lookup.
        System.setProperty("csf.zk.address", zk.getConnectString());
        StubProvider provider = new StubProvider(zk.getConnectString(), 0)
                .addService("echo", "1.0", "csf://crm/echo?center=crm&protocol=http&timeout=3000", EchoService.class, "echo")
                .addService("add", "1.0", "csf://crm/add?center=crm&protocol=http", EchoService.class, "add")
                .register("centers", "crm", "serverName=s1");

        Map busi = new HashMap();
        busi.put("var_request", new Object[]{"hello csf"});
        System.out.println("registry, CsfServiceFactory: " + CsfServiceFactory.getService("echo", "1.0").service(busi));
        System.out.println("registry, CsfSimpleCaller:   " + CsfSimpleCaller.call("add", "1.0", new Object[]{2, 3}));

        // 简单名字服务：不经注册中心，直连配置的地址
        System.setProperty("csf.nameserver.simple", "true");
        // The direct address reuses the stub provider's port, so the direct call reaches the same
        // stub; the key suffix echo is the service code.
        System.setProperty("csf.client.direct.service.echo", "http://127.0.0.1:" + provider.getPort());
        System.out.println("direct connection:           "
                + CsfServiceFactory.getService("echo", "1.0").service(Collections.singletonMap("var_request", new Object[]{"direct"})));

        provider.stop();
        zk.close();
        System.exit(0);
    }
}
