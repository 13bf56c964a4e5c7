/*
 * Registers a thread with the JVM runtime to run at shutdown.
 */
package com.ai.aif.csf.common.shutdown;

/**
 * JVM 停机钩子
 */
public class ShutdownHook {

    private ShutdownHook() {
    }

    public static void addShutdownHook(Thread hook) {
        Runtime.getRuntime().addShutdownHook(hook);
    }
}
