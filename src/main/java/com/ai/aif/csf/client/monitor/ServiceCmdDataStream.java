/*
 * Samples all Hystrix command metrics on a timer and publishes each snapshot as a ServiceCmdData
 * through one shared Observable held by the single INSTANCE. The interval runs while at least one
 * subscriber is attached, and isSourceCurrentlySubscribed reflects that state. Snapshots keep
 * every command metric; filtering happens later, when a caller asks getCommandMetrics for the
 * service metrics under one application command name.
 */
package com.ai.aif.csf.client.monitor;

import com.ai.aif.csf.common.monitor.MonitorUtils;
import com.ai.aif.csf.common.utils.StringUtils;
import com.netflix.hystrix.HystrixCommandMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class ServiceCmdDataStream {

    private static final int DEFAULT_INIT_INTERVAL = 1000;

    private static final int DEFAULT_INTERVAL = MonitorUtils.dataStreamInterval();

    /**
     * Must follow DEFAULT_INTERVAL, since static fields initialize in textual order and the
     * constructor reads that value.
     */
    private static final ServiceCmdDataStream INSTANCE = new ServiceCmdDataStream(DEFAULT_INTERVAL);

    private final Observable<ServiceCmdData> singleSource;

    private final AtomicBoolean isSourceCurrentlySubscribed = new AtomicBoolean(false);

    private ServiceCmdDataStream(final int delayInMs) {
        // 定时采集命令指标，多个订阅者共享同一数据源
        singleSource = Observable
                .interval(DEFAULT_INIT_INTERVAL, delayInMs, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, ServiceCmdData>() {
                    @Override
                    public ServiceCmdData call(Long timestamp) {
                        return new ServiceCmdData(HystrixCommandMetrics.getInstances());
                    }
                }).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // These hooks are placed before share(), so they fire on the first
                        // subscription and after the last unsubscription of the shared source, not
                        // once per subscriber.
                        isSourceCurrentlySubscribed.set(true);
                    }
                }).doOnUnsubscribe(new Action0() {
                    @Override
                    public void call() {
                        isSourceCurrentlySubscribed.set(false);
                    }
                }).share()
                .onBackpressureDrop();
    }

    /**
     * 获取单例的接口
     * 
     * @return CmdDataStream
     */
    public static ServiceCmdDataStream getInstance() {
        return INSTANCE;
    }

    /**
     * Return the stream of dashboard data.
     * 
     * @return {@code Observable<ServiceCmdData>} stream of data
     */
    public Observable<ServiceCmdData> observe() {
        return singleSource;
    }

    /**
     * Indicates if the source is currently being subscribed to and emitting data.
     * 
     * @return boolean true for currently subscribe to data source
     */
    public boolean isSourceCurrentlySubscribed() {
        return isSourceCurrentlySubscribed.get();
    }

    public static class ServiceCmdData {

        final Collection<HystrixCommandMetrics> commandMetrics;

        public ServiceCmdData(Collection<HystrixCommandMetrics> commandMetrics) {
            if (commandMetrics == null) {
                // A null input becomes an empty list, so getCommandMetrics can iterate without a
                // null check.
                this.commandMetrics = new ArrayList<HystrixCommandMetrics>(0);
            } else {
                this.commandMetrics = commandMetrics;
            }
        }

        /**
         * Builds a new list on each call. For example, with appCmdName "app-a", the name
         * "app-a-svc1" is kept, while "app-a" itself and "app-b-x" are dropped. A null appCmdName
         * concatenates to the prefix "null-".
         */
        public Collection<HystrixCommandMetrics> getCommandMetrics(String appCmdName) {
            Collection<HystrixCommandMetrics> filtered = new ArrayList<HystrixCommandMetrics>();
            for (HystrixCommandMetrics metric : commandMetrics) {
                String cmdName = metric.getCommandKey().name();
                // 排除应用指标本身，保留以应用指标名为前缀的服务指标
                if (StringUtils.length(cmdName) != StringUtils.length(appCmdName)
                        && StringUtils.startWith(cmdName, appCmdName + "-")) {
                    filtered.add(metric);
                }
            }
            return filtered;
        }
    }
}
