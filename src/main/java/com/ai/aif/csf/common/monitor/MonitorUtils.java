/*
 * Holds static helpers for monitor settings read through XConfig.
 */
package com.ai.aif.csf.common.monitor;

import com.ai.aif.csf.configure.factory.XConfig;

public class MonitorUtils {

    private MonitorUtils() {
    }

    /**
     * 监控数据流的采集间隔(ms)
     */
    public static int dataStreamInterval() {
        // With nothing configured this is 1000 ms; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(XConfig.getProperty("csf.monitor.stream.interval", "1000"));
    }
}
