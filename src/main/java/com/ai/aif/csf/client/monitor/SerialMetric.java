/*
 * Converts one application-level metrics snapshot into Hystrix dashboard JSON strings by wrapping
 * its command and thread-pool metrics in a DashboardData.
 */
package com.ai.aif.csf.client.monitor;

import com.netflix.hystrix.HystrixCollapserMetrics;
import com.netflix.hystrix.metric.consumer.HystrixDashboardStream;
import com.netflix.hystrix.serial.SerialHystrixDashboardData;

import java.util.Collections;
import java.util.List;

/**
 * 将应用粒度的指标序列化为 Hystrix Dashboard 的 JSON
 */
public class SerialMetric {

    private SerialMetric() {
    }

    public static List<String> toMultipleJsonStrings(ApplicationCmdDataStream.ApplicationCmdData data) {
        // Collapser metrics are always passed as an empty list, so only command and thread-pool
        // entries are produced.
        return SerialHystrixDashboardData.toMultipleJsonStrings(new HystrixDashboardStream.DashboardData(
                data.getCommandMetrics(), data.getThreadPoolMetrics(), Collections.<HystrixCollapserMetrics>emptyList()));
    }
}
