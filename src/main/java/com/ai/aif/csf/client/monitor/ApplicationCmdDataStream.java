/*
 * Samples Hystrix command and thread-pool metrics on a timer and publishes each snapshot as an
 * ApplicationCmdData through one shared Observable held by the single INSTANCE. Every caller of
 * observe() gets that same source, so the interval runs while at least one subscriber is attached
 * and stops when the last one leaves, with isSourceCurrentlySubscribed tracking that state. Each
 * snapshot keeps only the command metrics whose key name passes CsfUtils.containsOnlyOne with '-';
 * thread-pool metrics pass through as given.
 */
package com.ai.aif.csf.client.monitor;

import com.ai.aif.csf.common.monitor.MonitorUtils;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.netflix.hystrix.HystrixCommandMetrics;
import com.netflix.hystrix.HystrixThreadPoolMetrics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class ApplicationCmdDataStream {

    /**
     * Delay in milliseconds before the first snapshot; after that, snapshots follow every
     * DEFAULT_INTERVAL milliseconds.
     */
    private static final int DEFAULT_INIT_INTERVAL = 1000;

    private static final int DEFAULT_INTERVAL = MonitorUtils.dataStreamInterval();

    /**
     * Must come after DEFAULT_INTERVAL, because static fields initialize in textual order and the
     * constructor reads that value.
     */
    private static final ApplicationCmdDataStream INSTANCE = new ApplicationCmdDataStream(
            DEFAULT_INTERVAL);

    /**
     * This is a shared, ref-counted stream. onBackpressureDrop is applied after share(), so a
     * subscriber that has not requested more items loses snapshots instead of buffering them.
     */
    private final Observable<ApplicationCmdData> singleSource;

    private final AtomicBoolean isSourceCurrentlySubscribed = new AtomicBoolean(false);

    private ApplicationCmdDataStream(final int delayInMs) {
        // 定时采集命令与线程池指标，多个订阅者共享同一数据源
        singleSource = Observable
                .interval(DEFAULT_INIT_INTERVAL, delayInMs, TimeUnit.MILLISECONDS)
                .map(new Func1<Long, ApplicationCmdData>() {
                    @Override
                    public ApplicationCmdData call(Long timestamp) {
                        // The tick value is ignored; each emission is a fresh read of all current
                        // metric instances.
                        return new ApplicationCmdData(HystrixCommandMetrics.getInstances(),
                                HystrixThreadPoolMetrics.getInstances());
                    }

                }).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // These hooks sit before share(), so they fire when share() connects
                        // upstream for the first subscriber and when it disconnects after the last
                        // one leaves, not once per subscriber.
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
    public static ApplicationCmdDataStream getInstance() {
        return INSTANCE;
    }

    /**
     * Return the stream of dashboard data.
     * 
     * @return {@code Observable<ApplicationCmdData>} stream of data
     */
    public Observable<ApplicationCmdData> observe() {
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

    public static class ApplicationCmdData {

        final Collection<HystrixCommandMetrics> commandMetrics;

        final Collection<HystrixThreadPoolMetrics> threadPoolMetrics;

        public ApplicationCmdData(Collection<HystrixCommandMetrics> commandMetricsIn,
                Collection<HystrixThreadPoolMetrics> threadPoolMetrics) {
            this.threadPoolMetrics = threadPoolMetrics;
            // A null input becomes an empty list, so getCommandMetrics never returns null.
            if (commandMetricsIn == null) {
                this.commandMetrics = new ArrayList<HystrixCommandMetrics>(0);
            } else {
                Collection<HystrixCommandMetrics> filtered = new ArrayList<HystrixCommandMetrics>();
                for (HystrixCommandMetrics metric : commandMetricsIn) {
                    if (CsfUtils.containsOnlyOne(metric.getCommandKey().name(), '-')) {
                        filtered.add(metric);
                    }
                }
                this.commandMetrics = filtered;
            }
        }

        public Collection<HystrixCommandMetrics> getCommandMetrics() {
            return commandMetrics;
        }

        public Collection<HystrixThreadPoolMetrics> getThreadPoolMetrics() {
            return threadPoolMetrics;
        }
    }
}
