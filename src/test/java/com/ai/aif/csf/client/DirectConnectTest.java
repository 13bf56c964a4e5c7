/*
 * Runs the client in development direct-connect mode. Service info comes from
 * FetchDirectServiceInfo and centers come from the Direct class below, while system properties
 * give addresses per service or per center. The stub provider serves through those addresses, and
 * center dev, which has no address, falls back to the development constructor and runs locally.
 * Tests cover the three routes, DirectRouterServiceInfo, the simple name server with two
 * addresses, and a configured exception handler.
 */
package com.ai.aif.csf.client;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.api.client.direct.IDirect;
import com.ai.aif.csf.api.client.exception.handler.IExceptionHandler;
import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.client.service.factory.CsfServiceFactory;
import com.ai.aif.csf.client.service.info.fetcher.DirectRouterServiceInfo;
import com.ai.aif.csf.client.service.info.fetcher.FetchDirectServiceInfo;
import com.ai.aif.csf.stubs.EchoService;
import com.ai.aif.csf.stubs.StubProvider;

import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 开发模式直连：按服务的地址、按中心的地址、没有地址时本地调用；DirectRouterServiceInfo；简单名字服务
 */
public class DirectConnectTest {

    private static StubProvider provider;

    @BeforeClass
    public static void start() throws Exception {
        Registry registry = new Registry();
        provider = new StubProvider(registry.address(), 0)
                .addService("echo", "1.0", "csf://crm/echo?center=crm&protocol=http", EchoService.class, "echo")
                .addService("add", "1.0", "csf://billing/add?center=billing&protocol=http", EchoService.class, "add")
                .addService("plain", "1.0", "csf://crm/plain?center=crm&protocol=http", EchoService.class, "echo")
                .addService("fail", "1.0", "csf://crm/fail?center=crm&protocol=http", EchoService.class, "fail");
        String address = "127.0.0.1:" + provider.getPort();
        // Direct addresses are configured two ways: echo and fail get a per-service URL with an
        // http scheme, and billing gets a per-center ip:port with a protocol query.
        System.setProperty("csf.client.service.info.fetcher", FetchDirectServiceInfo.class.getName());
        System.setProperty("csf.develop.center.fetcher", Direct.class.getName());
        // Reuses RegistryCallTest.Constructor, which maps local_<method> to the EchoService method
        // of that name.
        System.setProperty("csf.develop.constructor", RegistryCallTest.Constructor.class.getName());
        System.setProperty("csf.integrated.centers", "dev");
        System.setProperty("csf.client.direct.service.echo", "http://" + address);
        System.setProperty("csf.client.direct.service.fail", "http://" + address);
        System.setProperty("csf.client.exception.handler", Handler.class.getName());
        System.setProperty("csf.client.direct.center.billing", address + "?protocol=http");
    }

    private static Map args(Object... args) {
        return Collections.singletonMap("var_request", args);
    }

    @Test
    public void callsByServiceUrlCenterUrlOrLocally() throws Exception {
        assertEquals("echo:s", CsfServiceFactory.getService("echo").service(args("s")));
        // add has no per-service address, so it goes through center billing's address, and 2 plus
        // 3 is expected to give 5.
        assertEquals((Object) 5, CsfServiceFactory.getService("add").service(args(2, 3)));
        // 中心 dev 没有地址：由开发模式的构造器给出调用信息，本地执行
        assertEquals((Object) 7, CsfServiceFactory.getService("local_add").service(args(3, 4)));
    }

    @Test
    public void directRouterServiceInfoTakesCenterOfRegisteredService() throws Exception {
        // The expected center (billing) and port come from what the provider registered for add.
        ClientServiceInfoBean bean = new DirectRouterServiceInfo().fetchByServiceCode("add", "1.0");
        assertEquals("billing", bean.getCenterCode());
        assertEquals(provider.getPort(), bean.getUrl().getPort());
    }

    @Test
    public void simpleNameServerCallsConfiguredAddress() throws Exception {
        // A second provider on its own port serves plain in the same ZooKeeper, whose address
        // Registry stored in csf.zk.address.
        StubProvider second = new StubProvider(System.getProperty("csf.zk.address"), 0)
                .addService("plain", "1.0", "csf://crm/plain?center=crm&protocol=http", EchoService.class, "echo");
        // Two addresses are separated by a semicolon; all four calls must answer echo:p whichever
        // address is picked.
        System.setProperty("csf.client.direct.service.plain", "http://127.0.0.1:" + provider.getPort() + ";http://127.0.0.1:" + second.getPort());
        System.setProperty("csf.nameserver.simple", "true");
        try {
            for (int i = 0; i < 4; i++) {
                assertEquals("echo:p", CsfServiceFactory.getService("plain").service(args("p")));
            }
        } finally {
            // Cleared so that later tests in the same JVM run without the simple name server.
            System.clearProperty("csf.nameserver.simple");
        }
    }

    @Test
    public void configuredExceptionHandlerTakesBusinessException() throws Exception {
        try {
            // The configured Handler turns fail's business exception into an
            // UnsupportedOperationException carrying the service code and message.
            CsfServiceFactory.getService("fail").service(args("boom"));
            throw new AssertionError("expected the handler's exception");
        } catch (UnsupportedOperationException e) {
            assertEquals("handled fail: boom", e.getMessage());
        }
    }

    public static class Direct implements IDirect {
        public String getCenterCodeByServiceCode(String serviceCode) {
            // plain gets no center, so it relies on its own service address, and dev has no
            // address property, which forces the local path.
            return serviceCode.startsWith("local_") ? "dev" : "add".equals(serviceCode) ? "billing" : "plain".equals(serviceCode) ? null : "crm";
        }
    }

    public static class Handler implements IExceptionHandler {
        public void handleCsfException(String serviceCode, Map rtn) {
            // Framework errors surface here as IllegalStateException carrying the result map,
            // which keeps them distinct from the business case the tests expect.
            throw new IllegalStateException(serviceCode + ": " + rtn);
        }

        public void handleBusinessException(String serviceCode, Map rtn, Exception ex) {
            throw new UnsupportedOperationException("handled " + serviceCode + ": " + ex.getMessage());
        }
    }
}
