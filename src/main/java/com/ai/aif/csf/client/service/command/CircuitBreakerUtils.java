/*
 * Gathers the circuit-breaker decisions and global defaults. It classifies a server response map
 * or a thrown exception as a reason to trip a breaker, and it exposes global breaker settings read
 * from CfgCircuitBreaker. The settings sit in a nested holder class, so configuration is read
 * lazily on the first getter call and then stays fixed. ServiceCbConfig uses these values as
 * fallbacks, and the command classes use the classification methods.
 */
package com.ai.aif.csf.client.service.command;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.config.client.circuit.CfgCircuitBreaker;
import com.ai.aif.csf.configure.factory.XConfig;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CircuitBreakerUtils {

    private final static transient Log LOGGER = LogFactory.getLog(CircuitBreakerUtils.class);

    /**
     * Holds the result codes meaning the server could not take the request (thread pool shut down
     * or full); it is filled once in the static block and only read afterwards.
     */
    private final static Set<String> CIRCUIT_BREAKER_SET;

    static {
        CIRCUIT_BREAKER_SET = new HashSet<>();
        CIRCUIT_BREAKER_SET.add(CsfError.SERVER_THREAD_POOL_SHUT_DOWN.code());
        CIRCUIT_BREAKER_SET.add(CsfError.SERVER_THREAD_POOL_FULL.code());
    }

    private CircuitBreakerUtils() {

    }

    /**
     * Returns true only when the map has a non-null resultCode that is not "0" and whose string
     * form is one of the codes in CIRCUIT_BREAKER_SET; a null map, a missing key or "0" all give
     * false.
     */
    public static boolean isCircuitBreakerResp(Map rtn) {
        if (null == rtn) {
            return false;
        }

        Object resultCode = rtn.get("resultCode");
        if (null != resultCode && !StringUtils.equalsIgnoreCase(resultCode.toString(), "0")) {
            if (CIRCUIT_BREAKER_SET.contains(resultCode.toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only these three network-level types and their subclasses count. The check is on the given
     * throwable itself, not its cause chain, so a ConnectException wrapped in another exception
     * returns false.
     */
    public static boolean isCircuitBreakerException(Throwable t) {
        if (t instanceof UnknownHostException || t instanceof ConnectException || t instanceof SSLException) {
            return true;
        }
        return false;
    }

    /**
     * The holder idiom means the JVM initialises this class on first access to one of its fields,
     * so each value is read from XConfig exactly once, in field order. If any reader throws,
     * Holder fails initialisation and every later getter call fails with NoClassDefFoundError.
     */
    private static class Holder {
        private static final boolean CB_ENABLE = cbEnable();

        private static final int CB_HOST_ERROR_THRESHOLD = cbHostErrorThreshold();

        private static final int CB_SERVICE_ERROR_THRESHOLD = cbServiceErrorThreshold();

        private static final int CB_STATISTICS_WINDOW = cbStatisticsWindow();

        private static final int CB_REQUEST_VOLUME_THRESHOLD = cbRequestVolumeThreshold();

        private static final boolean CB_THREAD_ISOLATION_ENABLE = cbThreadIsolationEnable();

        /**
         * 从配置中读取线程隔离开关
         */
        private static boolean cbThreadIsolationEnable() {
            return XConfig.get(CfgCircuitBreaker.class).getCbThreadIsolationEnable();
        }

        /**
         * 从配置中读取熔断开关
         */
        private static boolean cbEnable() {
            return XConfig.get(CfgCircuitBreaker.class).getCbEnable();
        }

        private static int cbHostErrorThreshold() {
            return XConfig.get(CfgCircuitBreaker.class).getCbHostErrorThreshold();
        }

        private static int cbServiceErrorThreshold() {
            return XConfig.get(CfgCircuitBreaker.class).getCbServiceErrorThreshold();
        }

        private static int cbStatisticsWindow() {
            return XConfig.get(CfgCircuitBreaker.class).getCbStatisticsWindow();
        }

        private static int cbRequestVolumeThreshold() {
            return XConfig.get(CfgCircuitBreaker.class).getCbRequestVolumeThreshold();
        }

    }

    /**
     * 返回熔断检查开关.
     * @return 熔断开关
     */
    public static boolean cbEnable() {
        // Because the value is cached in Holder, later configuration changes are not seen by this
        // getter.
        return Holder.CB_ENABLE;
    }

    /**
     * 返回应用粒度的熔断错误率阀值.
     * @return 错误率阀值
     */
    public static int cbHostErrorThreshold() {
        return Holder.CB_HOST_ERROR_THRESHOLD;
    }

    /**
     * 返回服务粒度的熔断错误率阀值.
     * @return 错误率阀值
     */
    public static int cbServiceErrorThreshold() {
        return Holder.CB_SERVICE_ERROR_THRESHOLD;
    }

    /**
     * 返回熔断统计时间窗口间隔.
     * @return 时间窗口间隔
     */
    public static int cbStatisticsWindow() {
        // Serves as ServiceCbConfig.getTimeWindow's fallback when a rule gives no positive window;
        // CommandStarter passes it to Hystrix as the rolling window in milliseconds.
        return Holder.CB_STATISTICS_WINDOW;
    }

    /**
     * 返回统计时间窗口内的最小请求数.
     * @return 请求数
     */
    public static int cbRequestVolumeThreshold() {
        return Holder.CB_REQUEST_VOLUME_THRESHOLD;
    }
    
    /**
     * CommandStarter uses this to choose whether the application-level command runs on a Hystrix
     * thread pool (true) or on the caller's thread behind an unbounded semaphore (false).
     */
    public static boolean cbThreadIsolationEnable(){
        return Holder.CB_THREAD_ISOLATION_ENABLE;
    }
    
}
