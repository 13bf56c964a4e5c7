/*
 * Calls services through the registry against an HTTP stub provider. Failover(2), round-robin
 * balancing, the Extend extension and the local Constructor are set as system properties before
 * the provider starts. Setup registers echo, add, hello and fail under crm with a 3000 ms timeout,
 * ha_echo under ha beside a dead host, tc_echo under tenant t1, and four degraded services. Tests
 * cover each entry point, local calls, tenants, failover, degradation, business exceptions,
 * Failback, connect timeouts and returned user info.
 */
package com.ai.aif.csf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.api.client.extend.IClientExtend;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.IDeveplopServiceInfoConstructor;
import com.ai.aif.csf.client.service.factory.CsfServiceCaller;
import com.ai.aif.csf.client.service.factory.CsfServiceFactory;
import com.ai.aif.csf.client.service.factory.CsfSimpleCaller;
import com.ai.aif.csf.common.context.CsfSessionManager;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.stubs.EchoService;
import com.ai.aif.csf.stubs.StubProvider;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 经注册中心调用替身提供方：各种调用入口、本地调用、租户、Failover、降级、业务异常与客户端扩展
 */
public class RegistryCallTest {

    /**
     * Extend.handleReturnedUserInfo writes this field and the test reads it; volatile makes that
     * write visible across threads.
     */
    private static volatile Object returnedUserInfo;

    private static Registry registry;

    @BeforeClass
    public static void start() throws Exception {
        registry = new Registry();
        System.setProperty("csf.client.execute.policy", "Failover(2)");
        System.setProperty("csf.client.lbs", "round");
        System.setProperty("csf.client.extend", Extend.class.getName());
        System.setProperty("csf.develop.constructor", Constructor.class.getName());
        StubProvider provider = new StubProvider(registry.address(), 0);
        for (String method : new String[]{"echo", "add", "hello", "fail"}) {
            // Each name is both the service code and the EchoService method it runs.
            provider.addService(method, "1.0", "csf://crm/" + method + "?center=crm&protocol=http&timeout=3000", EchoService.class, method);
        }
        provider.addService("ha_echo", "1.0", "csf://ha/echo?center=ha&protocol=http", EchoService.class, "echo")
                .addService("tc_echo", "1.0", "csf://tc/echo?center=tc&protocol=http", EchoService.class, "echo")
                .register("centers", "crm", "serverName=s1")
                .register("centers", "ha", "serverName=s1")
                .register("centers", "gateway", "serverName=gw")
                .register("t1", "tc", "serverName=t1");
        // A host entry on a free port with nothing listening; it refuses connections and is the
        // host failover must step past.
        registry.put("centers/ha/hosts/127.0.0.1:" + Registry.freePort() + "?protocol=http&serverName=dead", "");
        // Each pair gives a service code and its degradeCallback value: empty, null, log, or a
        // class name.
        String[][] degraded = {{"d_default", ""}, {"d_null", "null"}, {"d_log", "log"}, {"d_custom", Callback.class.getName()}};
        for (String[] d : degraded) {
            registry.put("services/" + d[0] + "/1.0", "csf://crm/" + d[0] + "?center=crm&protocol=http&degrade=U&degradeCallback=" + d[1]);
        }
    }

    private static Map args(Object... args) {
        return Collections.singletonMap("var_request", args);
    }

    @Test
    public void callsThroughEachEntryPoint() throws Exception {
        assertEquals("echo:a", CsfServiceFactory.getService("echo", "1.0").service(args("a")));
        // CsfServiceCaller takes positional arguments directly, and add(2, 3) is expected to give
        // 5.
        assertEquals((Object) 5, CsfServiceCaller.call("add", "1.0", 2, 3));
        assertEquals("echo:b", CsfSimpleCaller.call("echo", "1.0", new Object[]{"b"}));
        // hello takes a named map instead of an array and is expected to produce hello csf.
        assertEquals("hello csf", CsfSimpleCaller.call("hello", "1.0", Collections.singletonMap("name", "csf")));
        assertEquals("echo:cross", CsfSimpleCaller.call("echo", "1.0", new Object[]{"cross"}, true));
    }

    @Test
    public void componentAndCoreCallsRunLocally() throws Exception {
        // local_add and local_echo are not registered, so they run through Constructor on the
        // local EchoService.
        assertEquals((Object) 3, CsfServiceFactory.getComponentService("local_add", "1.0").service(args(1, 2)));
        assertEquals("echo:core", CsfServiceFactory.getCoreService("local_echo", "1.0").service(args("core")));
    }

    @Test
    public void tenantCallsUseTenantHosts() throws Exception {
        assertEquals("echo:gw", CsfServiceFactory.getTenantService("echo").service(args("gw")));
        // Tenant t1 is set on the session so that tc_echo routes to the host registered under t1,
        // and finally clears it so later tests run without a tenant.
        CsfSessionManager.setTenant("t1");
        try {
            assertEquals("echo:t1", CsfServiceFactory.getService("tc_echo").service(args("t1")));
        } finally {
            CsfSessionManager.setTenant(null);
        }
    }

    @Test
    public void failoverMovesPastRefusedProvider() throws Exception {
        // 轮转时两次调用中总有一次先选到拒绝连接的主机
        for (int i = 0; i < 2; i++) {
            // With two hosts and round-robin, two calls cover both choices, and Failover(2) lets
            // the refused attempt retry on the live host.
            assertEquals("echo:ha", CsfServiceFactory.getService("ha_echo").service(args("ha")));
        }
    }

    @Test
    public void degradedServicesAnswerByCallback() throws Exception {
        try {
            // An empty degradeCallback must raise SERVICE_DEGRADED, null and log must return null,
            // and the custom class must return its own value.
            CsfServiceFactory.getService("d_default").service(args("x"));
            throw new AssertionError("expected SERVICE_DEGRADED");
        } catch (CsfException e) {
            assertEquals(CsfError.SERVICE_DEGRADED.code(), e.getExceptionCode());
        }
        assertNull(CsfServiceFactory.getService("d_null").service(args("x")));
        assertNull(CsfServiceFactory.getService("d_log").service(args("x")));
        assertEquals("degraded:d_custom", CsfServiceFactory.getService("d_custom").service(args("x")));
    }

    @Test
    public void businessExceptionReachesCallerAsItIs() throws Exception {
        try {
            // Without circuit breaking, the provider's IllegalStateException reaches the caller
            // unwrapped, unlike in CircuitBreakerTest.
            CsfSimpleCaller.call("fail", "1.0", new Object[]{"boom"});
            throw new AssertionError("expected IllegalStateException");
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
    }

    @Test(timeout = 10000)
    public void failbackEndsCallAfterOneFailure() throws Exception {
        // The policy is switched for this call only and restored in finally; the 10-second test
        // timeout catches a Failback that keeps going instead of returning null.
        System.setProperty("csf.client.execute.policy", "Failback");
        try {
            assertNull(CsfServiceFactory.getService("fail").service(args("boom")));
        } finally {
            System.setProperty("csf.client.execute.policy", "Failover(2)");
        }
    }

    @Test(timeout = 10000)
    public void stalledHostFailsWithinClientTimeout() throws Exception {
        // 连接队列已满的主机：新连接停在握手上，每次尝试在服务的 1 秒超时后结束
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            try {
                // Makes up to eight 300 ms connect attempts against a backlog of 1 that is never
                // accepted; the first timeout shows the queue is full.
                for (int i = 0; i < 8; i++) {
                    new Socket().connect(stalled.getLocalSocketAddress(), 300);
                }
            } catch (SocketTimeoutException full) {
                // 队列已满
            }
            // timeout=1000 gives each attempt 1 second, which stays well inside the 10-second test
            // timeout even if Failover(2) retries.
            registry.put("services/st_echo/1.0", "csf://st/echo?center=st&protocol=http&timeout=1000");
            registry.put("centers/st/hosts/127.0.0.1:" + stalled.getLocalPort() + "?protocol=http&serverName=st", "");
            CsfServiceFactory.getService("st_echo").service(args("st"));
            throw new AssertionError("expected SocketTimeoutException");
        } catch (SocketTimeoutException e) {
            // The message Connect timed out shows that the failure came from connecting, not from
            // reading.
            assertEquals("Connect timed out", e.getMessage());
        }
    }

    @Test
    public void clientExtendParamsReachProviderAndUserInfoComesBack() throws Exception {
        // Reset first so that a value left by an earlier call cannot pass the check.
        returnedUserInfo = null;
        CsfServiceFactory.getService("echo").service(args("u"));
        // Extend sends userId u1 as a system parameter, and the provider is expected to return it
        // as user info, which Extend then stores in returnedUserInfo.
        assertEquals("u1", ((Map) returnedUserInfo).get("userId"));
    }

    public static class Extend implements IClientExtend {
        public Map customSystemParams() {
            // Added to the system parameters of every call; the last test reads it back.
            return Collections.singletonMap("userId", "u1");
        }

        public String routeByRegion() {
            return null;
        }

        public boolean isCross() {
            return false;
        }

        public void handleReturnedUserInfo(Object userInfo) {
            returnedUserInfo = userInfo;
        }
    }

    /** local_&lt;方法&gt; 由 EchoService 的同名方法在本地执行 */
    public static class Constructor implements IDeveplopServiceInfoConstructor {
        public DevelopServiceInfoBean constructor(String serviceCode) {
            // The method name is the text after the first underscore, so local_add gives add on
            // EchoService. A code with no underscore yields the whole code, since indexOf returns
            // -1.
            return new DevelopServiceInfoBean(EchoService.class.getName(), serviceCode.substring(serviceCode.indexOf('_') + 1));
        }
    }

    public static class Callback implements IDegradeCallback {
        public Object callback(String serviceCode, Map busiMap, boolean forceNewThread, long timeoutByApi) {
            // Returns degraded:<code> so the test can tell that the custom callback answered.
            return "degraded:" + serviceCode;
        }
    }
}
