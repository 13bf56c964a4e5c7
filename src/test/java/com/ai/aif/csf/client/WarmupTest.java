/*
 * Configures warm-uppers, an interceptor and a safe-shutdown class only by class name in system
 * properties, so the code under test builds the instances itself. The hooks record their calls in
 * the shared static CALLS list, and each in-process test clears that list before it runs. The
 * shutdown check runs in a child JVM, whose exit is what fires the hook. Properties set here stay
 * set for the rest of the JVM.
 */
package com.ai.aif.csf.client;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.api.common.safe.shutdown.ISafeShutdown;
import com.ai.aif.csf.api.common.warmup.IWarmUpper;
import com.ai.aif.csf.api.common.warmup.IWarmupInterceptor;
import com.ai.aif.csf.client.warmup.ClientSideWarmup;
import com.ai.aif.csf.client.warmup.ClientWarmupManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * 预热：配置的拦截器与预热器按 before、warmup、after 执行；失败时通知拦截器并抛给调用方；
 * 预热挂上的停机钩子在 JVM 退出时执行配置的安全停机类
 */
public class WarmupTest {

    /**
     * Static so that instances built by the warm-up code from class names write to a list this
     * test can read; it is never reset between runs except by the explicit clear() calls.
     */
    private static final List<String> CALLS = new ArrayList<String>();

    @Test
    public void runsConfiguredWarmUpperBetweenInterceptorHooks() throws Throwable {
        CALLS.clear();
        System.setProperty("csf.client.warm.upper", Upper.class.getName());
        System.setProperty("csf.client.warm.interceptor", Interceptor.class.getName());
        ClientSideWarmup.warmup();
        assertEquals(Arrays.asList("before", "warmup", "after"), CALLS);
    }

    @Test
    public void failingWarmUpperReachesInterceptorAndCaller() throws Throwable {
        CALLS.clear();
        // Two class names joined by ';' configure two warm-uppers; the expected list has "warmup"
        // from Upper, then the Failing exception's message "cold" passed to exceptionWarmup, and
        // no "after".
        System.setProperty("csf.client.warm.upper", Upper.class.getName() + ";" + Failing.class.getName());
        System.setProperty("csf.client.warm.interceptor", Interceptor.class.getName());
        try {
            new ClientWarmupManager().warmup();
            // Reached only if warmup() returned normally; an IllegalStateException thrown here
            // would not escape, since it is caught below.
            throw new AssertionError("expected the warm-upper's exception");
        } catch (IllegalStateException e) {
            assertEquals(Arrays.asList("before", "warmup", "exception:cold"), CALLS);
        }
    }

    @Test
    public void safeShutdownRunsConfiguredHooksWhenTheJvmExits() throws Exception {
        // Creating and then deleting the temp file reserves a unique path that does not exist, so
        // reading it later proves the child JVM wrote it.
        File marker = File.createTempFile("safe-shutdown", ".txt");
        marker.delete();
        // A separate JVM with the same java binary and classpath is needed because the hook runs
        // on JVM exit, and exiting this JVM would end the test run; the marker path and Marker
        // class go to it as -D properties.
        Process app = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Dmarker=" + marker,
                "-Dcsf.client.safe.shutdown.custom=" + Marker.class.getName(), ExitingApp.class.getName())
                .inheritIO().start();
        // Zero is the status passed to System.exit in ExitingApp; the hook has run by the time
        // waitFor returns.
        assertEquals(0, app.waitFor());
        assertEquals("safe", new String(Files.readAllBytes(marker.toPath()), StandardCharsets.UTF_8));
        marker.delete();
    }

    /** 预热后退出的应用 */
    public static class ExitingApp {
        public static void main(String[] args) throws Throwable {
            ClientSideWarmup.warmup();
            System.exit(0);
        }
    }

    public static class Marker implements ISafeShutdown {
        /**
         * Runs inside the child JVM and writes "safe" as UTF-8 to the path from the marker
         * property, which the parent then compares.
         */
        public void safeShutdown() throws Exception {
            Files.write(new File(System.getProperty("marker")).toPath(), "safe".getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class Upper implements IWarmUpper {
        public void warmup() {
            CALLS.add("warmup");
        }
    }

    public static class Failing implements IWarmUpper {
        public void warmup() {
            throw new IllegalStateException("cold");
        }
    }

    public static class Interceptor implements IWarmupInterceptor {
        public void beforeWarmup() {
            CALLS.add("before");
        }

        public void afterWarmup() {
            CALLS.add("after");
        }

        public void exceptionWarmup(Throwable e) {
            CALLS.add("exception:" + e.getMessage());
        }
    }
}
