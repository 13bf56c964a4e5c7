/*
 * Runs client calls with circuit breaking and thread isolation switched on through system
 * properties, against an in-process ZooKeeper and HTTP stub providers. Setup registers echo and
 * fail under center crm, and individual tests add their own centers and hosts. The tests cover
 * host exclusion and recovery, business exceptions wrapped as HystrixBadRequestException,
 * thread-pool rejection, and the monitor stream. All tests share the registry, the provider and
 * the system properties, which start() sets once before any test runs.
 */
package com.ai.aif.csf.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.client.service.factory.CsfServiceFactory;
import com.ai.aif.csf.client.service.factory.CsfSimpleCaller;
import com.ai.aif.csf.client.service.router.rule.dynamic.DynamicRouterRuleManager;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.monitor.MonitorStarterManager;
import com.ai.aif.csf.stubs.EchoService;
import com.ai.aif.csf.stubs.StubProvider;
import com.netflix.hystrix.exception.HystrixBadRequestException;
import com.netflix.hystrix.exception.HystrixRuntimeException;
import com.netflix.hystrix.exception.HystrixRuntimeException.FailureType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 熔断开启(线程隔离)：拒绝连接的主机被动态路由排除、心跳后恢复；业务异常不计入熔断；线程池满时调用方收到拒绝；监控数据流
 */
public class CircuitBreakerTest {

    private static Registry registry;

    private static StubProvider provider;

    private static int monitorPort;

    @BeforeClass
    public static void start() throws Exception {
        registry = new Registry();
        monitorPort = Registry.freePort();
        // These properties are set before the provider starts and before any client call; the
        // monitor port is a free port found just above.
        System.setProperty("csf.client.cb.enable", "true");
        System.setProperty("csf.client.cb.thread.isolation", "true");
        System.setProperty("csf.monitor.port", String.valueOf(monitorPort));
        provider = new StubProvider(registry.address(), 0)
                .addService("echo", "1.0", "csf://crm/echo?center=crm&protocol=http", EchoService.class, "echo")
                .addService("fail", "1.0", "csf://crm/fail?center=crm&protocol=http", EchoService.class, "fail")
                .register("centers", "crm", "serverName=s1");
    }

    /**
     * Wraps positional arguments under the var_request key, which is the business map shape the
     * services take.
     */
    private static Map args(Object... args) {
        return Collections.singletonMap("var_request", args);
    }

    @Test
    public void refusedHostIsExcludedAndRecoveredAfterHeartbeat() throws Exception {
        // The host node points at a free port where nothing is listening, so every connection to
        // it is refused.
        int port = Registry.freePort();
        registry.put("services/cb_echo/1.0", "csf://cb/echo?center=cb&protocol=http");
        registry.put("centers/cb/hosts/127.0.0.1:" + port + "?protocol=http&serverName=s2", "");
        try {
            // cb_echo's only host refuses connections, so the call must end with
            // APPLICATION_CIRCUIT_OPEN and the host must land in the dynamic exclusion list.
            CsfServiceFactory.getService("cb_echo").service(args("x"));
            throw new AssertionError("expected APPLICATION_CIRCUIT_OPEN");
        } catch (CsfException e) {
            assertEquals(CsfError.APPLICATION_CIRCUIT_OPEN.code(), e.getExceptionCode());
        }
        // This builds the refused host's IP and port as an Application, to be looked up in the
        // excluded set.
        DynamicRouterRuleManager.Application app = new DynamicRouterRuleManager.Application("127.0.0.1", String.valueOf(port));
        assertTrue(DynamicRouterRuleManager.getInstance().getExcludedApplications().contains(app));

        // 该主机起来后，心跳线程(每 30 秒)收到"不忙"的应答即恢复
        new StubProvider(registry.address(), port).addService("cb_echo", "1.0", "csf://cb/echo?center=cb&protocol=http", EchoService.class, "echo");
        // Waits up to 70 seconds, which covers two 30-second heartbeat rounds plus slack, polling
        // every 500 ms.
        long deadline = System.currentTimeMillis() + 70000;
        while (DynamicRouterRuleManager.getInstance().getExcludedApplications().contains(app) && System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
        }
        // Once recovered, the excluded set must be empty and cb_echo must answer through the host
        // that is now listening.
        assertTrue(DynamicRouterRuleManager.getInstance().getExcludedApplications().isEmpty());
        assertEquals("echo:y", CsfServiceFactory.getService("cb_echo").service(args("y")));

        // 没有被排除的应用时，心跳线程被中断一次后仍照常休眠，不空转
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("ClientHeartBeatThread".equals(t.getName())) {
                t.interrupt();
                for (int i = 0; i < 20 && t.getState() != Thread.State.TIMED_WAITING; i++) {
                    Thread.sleep(100);
                }
                assertEquals(Thread.State.TIMED_WAITING, t.getState());
            }
        }
    }

    @Test
    public void businessExceptionComesAsBadRequest() throws Exception {
        try {
            // With circuit breaking on, fail's business exception arrives wrapped in
            // HystrixBadRequestException, and the provider's message is on the cause.
            CsfSimpleCaller.call("fail", "1.0", new Object[]{"boom"});
            throw new AssertionError("expected HystrixBadRequestException");
        } catch (HystrixBadRequestException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
    }

    @Test
    public void callerGetsRejectionWhenHostPoolIsFull() throws Exception {
        new StubProvider(registry.address(), 0)
                .addService("nap", "1.0", "csf://nap/nap?center=nap&protocol=http&cb=true_10_20_50_50_exception_io", Nap.class, "nap")
                .register("centers", "nap", "serverName=s3");
        // Nap sleeps 300 ms per call, so 14 simultaneous callers outnumber the center's pool of 10
        // and some of them must be rejected.
        ExecutorService callers = Executors.newFixedThreadPool(14);
        List<Future<Object>> calls = new ArrayList<Future<Object>>();
        for (int i = 0; i < 14; i++) {
            calls.add(callers.submit(() -> CsfServiceFactory.getService("nap").service(args("z"))));
        }
        int rejected = 0;
        for (Future<Object> call : calls) {
            try {
                // An accepted call echoes z; a rejected call fails with a HystrixRuntimeException
                // whose type is REJECTED_THREAD_EXECUTION.
                assertEquals("z", call.get());
            } catch (ExecutionException e) {
                // 该中心的线程池(10)已满
                assertEquals(FailureType.REJECTED_THREAD_EXECUTION, ((HystrixRuntimeException) e.getCause()).getFailureType());
                rejected++;
            }
        }
        callers.shutdown();
        // The test requires only at least one rejection, because how many calls overlap depends on
        // timing.
        assertTrue(rejected > 0);
    }

    @Test
    public void metricsStreamCarriesHostPortCommand() throws Exception {
        // One echo call is made first so that metrics exist for the provider's host before the
        // stream is read.
        CsfServiceFactory.getService("echo").service(args("m"));
        MonitorStarterManager.start();
        HttpURLConnection conn = Registry.openStream(monitorPort);
        String command = "\"name\":\"127.0.0.1-" + provider.getPort() + "\"";
        try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
            String line;
            // Reads lines until a data: line carries that name. The 15-second read timeout set in
            // openStream ends the wait with an exception, and a closed stream leaves line null so
            // the assertion fails.
            while ((line = in.readLine()) != null && !(line.startsWith("data:") && line.contains(command))) {
                // 等待下一条数据
            }
            assertTrue("no data line for " + command, line != null);
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Provider-side service whose 300 ms sleep keeps pool threads busy long enough for callers to
     * pile up.
     */
    public static class Nap {
        public String nap(String text) throws InterruptedException {
            Thread.sleep(300);
            return text;
        }
    }
}
