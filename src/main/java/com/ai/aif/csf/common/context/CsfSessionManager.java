/*
 * Keeps one tenant string per thread; an unset or null tenant reads back as the empty string.
 */
package com.ai.aif.csf.common.context;

/**
 * 当前线程的会话信息(租户)
 */
public class CsfSessionManager {

    private static final ThreadLocal<String> TENANT = new ThreadLocal<String>();

    private CsfSessionManager() {
    }

    public static String getTenant() {
        String tenant = TENANT.get();
        return tenant == null ? "" : tenant;
    }

    public static void setTenant(String tenant) {
        TENANT.set(tenant);
    }
}
