/*
 * Checks that ClientRegister.clientRegister() does two things when monitoring is enabled and the
 * center and server name are set as system properties. It must leave exactly one child under
 * /busidomain/clients/channels/crm, and it must serve an event stream on the configured monitor
 * port.
 */
package com.ai.aif.csf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.servicerouter.client.register.ClientRegister;

import java.net.HttpURLConnection;
import java.util.List;

import org.junit.Test;

/**
 * 客户端注册：在 busidomain/clients/channels/&lt;渠道&gt;/ 下留下临时顺序节点，并启动监控服务
 */
public class ClientRegisterTest {

    @Test
    public void registersClientNodeAndServesMonitorStream() throws Exception {
        Registry registry = new Registry();
        int monitorPort = Registry.freePort();
        System.setProperty("csf.monitor.enable", "true");
        System.setProperty("csf.monitor.port", String.valueOf(monitorPort));
        System.setProperty("csf.center.code", "crm");
        System.setProperty("csf.server.name", "app1");

        ClientRegister.clientRegister();

        List<String> nodes = null;
        // Polls up to 100 times at 100 ms, about 10 seconds, because the node may appear after
        // clientRegister returns and the parent path may not exist yet.
        for (int i = 0; i < 100 && (nodes == null || nodes.isEmpty()); i++) {
            Thread.sleep(100);
            nodes = registry.zk.checkExists().forPath("/busidomain/clients/channels/crm") == null
                    ? null : registry.children("busidomain/clients/channels/crm");
        }
        assertEquals(1, nodes.size());
        // The node name must end with the server name, the monitor port, and a zzseq suffix of csf
        // followed by ten digits.
        assertTrue(nodes.get(0), nodes.get(0).matches(".+\\?serverName=app1&monitorPort=" + monitorPort + "&zzseq=csf\\d{10}"));

        HttpURLConnection conn = Registry.openStream(monitorPort);
        try {
            assertTrue(conn.getContentType().startsWith("text/event-stream"));
        } finally {
            conn.disconnect();
        }
    }
}
