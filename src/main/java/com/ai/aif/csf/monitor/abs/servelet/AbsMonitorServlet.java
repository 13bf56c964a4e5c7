/*
 * Base for servlets that stream monitoring samples: each subclass passes in its Observable of JSON
 * strings, and the Hystrix SSE servlet pushes them to connected clients.
 */
package com.ai.aif.csf.monitor.abs.servelet;

import com.netflix.hystrix.contrib.sample.stream.HystrixSampleSseServlet;

import rx.Observable;

/**
 * 监控数据流 servlet 的基类：以 text/event-stream 输出数据流中的每个 JSON
 */
public abstract class AbsMonitorServlet extends HystrixSampleSseServlet {

    private static final long serialVersionUID = 1L;

    protected AbsMonitorServlet(Observable<String> sampleStream) {
        super(sampleStream);
    }
}
