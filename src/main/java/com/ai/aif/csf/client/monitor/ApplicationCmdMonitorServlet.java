/*
 * Serves the shared application metrics stream through AbsMonitorServlet, turning each
 * ApplicationCmdData snapshot into JSON strings via SerialMetric and capping concurrent
 * connections at five with a counter shared by every instance of this class.
 */
package com.ai.aif.csf.client.monitor;

import com.ai.aif.csf.monitor.abs.servelet.AbsMonitorServlet;

import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func1;

public class ApplicationCmdMonitorServlet extends AbsMonitorServlet {

    private static final long serialVersionUID = -5004906020242788840L;

    /**
     * The counter is static, so it spans all instances of this servlet class; the overrides below
     * only read, increment and decrement it.
     */
    private static AtomicInteger concurrentConnections = new AtomicInteger(0);

    private static final int MAX_CONCURRENT_CONNECTIONS = 5;

    public ApplicationCmdMonitorServlet() {
        // 通过获取当前数据流的instance，将对应的数据序列化成流式的json，通过servlet进行输出展示
        super(ApplicationCmdDataStream.getInstance().observe()
                .concatMap(new Func1<ApplicationCmdDataStream.ApplicationCmdData, Observable<String>>() {
                    @Override
                    public Observable<String> call(ApplicationCmdDataStream.ApplicationCmdData dashboardData) {
                        // concatMap emits each snapshot's strings in order and finishes them
                        // before the next snapshot's strings start.
                        return Observable.from(SerialMetric.toMultipleJsonStrings(dashboardData));
                    }
                }));
    }

    @Override
    protected int getMaxNumberConcurrentConnectionsAllowed() {
        return MAX_CONCURRENT_CONNECTIONS;
    }

    @Override
    protected int getNumberCurrentConnections() {
        return concurrentConnections.get();
    }

    @Override
    protected int incrementAndGetCurrentConcurrentConnections() {
        return concurrentConnections.incrementAndGet();
    }

    @Override
    protected void decrementCurrentConcurrentConnections() {
        concurrentConnections.decrementAndGet();
    }

}
