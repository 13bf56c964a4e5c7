/*
 * Holds the circuit-breaker settings for one service, parsed from a compact underscore-separated
 * rule string. Empty, malformed or unparsable rules fall back to a shared default built from the
 * global CircuitBreakerUtils settings. The getters for window, request volume and host error
 * threshold substitute the global value when the stored value is zero or less, which is how the
 * shared default picks up those three. CommandStarter reads these getters to build both commands'
 * Hystrix properties.
 */
package com.ai.aif.csf.client.service.command;

import com.ai.aif.csf.common.annotation.Service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Service
public class ServiceCbConfig {

    /**
     * The rule has seven fields: an enable flag, window seconds (1–6 digits), request volume (1–6
     * digits), service and host error percentages (1–3 digits each), and two words of 2–10
     * letters, e.g. "true_10_20_50_60_exception_io". The two words must be present but fromConfig
     * ignores them.
     */
    private final static Pattern P = Pattern.compile("(true|false)_(\\d{1,6})_(\\d{1,6})_(\\d{1,3})_(\\d{1,3})_([a-z]{2,10})_([a-z]{2,10})",
            Pattern.CASE_INSENSITIVE);

    private final static transient Log LOGGER = LogFactory.getLog(ServiceCbConfig.class);

    /**
     * Built during class initialisation, which forces CircuitBreakerUtils to read the global
     * configuration at that moment; this one instance is shared by every fallback return.
     */
    private final static ServiceCbConfig HOST_CONFIG = hostConfig();

    /**
     * These defaults matter for the three-argument constructor: timeWindow 0, and
     * cbHostErrorThreshold left at 0, make the getters fall back to global values.
     */
    private boolean enable = false;

    private int timeWindow = 0;

    private int cbRequestVolumeThreshold;
    private int cbServiceErrorThreshold;
    private int cbHostErrorThreshold;
    private String handleStrategy = "exception";
    private String causeStrategy = "io";

    /**
     * Used only by hostConfig, leaving timeWindow and cbHostErrorThreshold at 0.
     */
    private ServiceCbConfig(boolean enable, int cbServiceErrorThreshold, int cbRequestVolumeThreshold) {
        super();
        this.enable = enable;
        this.cbServiceErrorThreshold = cbServiceErrorThreshold;
        this.cbRequestVolumeThreshold = cbRequestVolumeThreshold;
    }

    public ServiceCbConfig(boolean enable, int timeWindow, int cbRequestVolumeThreshold, int cbServiceErrorThreshold,
            int cbHostErrorThreshold, String handleStrategy) {
        super();
        this.enable = enable;
        this.timeWindow = timeWindow;
        this.cbRequestVolumeThreshold = cbRequestVolumeThreshold;
        this.cbServiceErrorThreshold = cbServiceErrorThreshold;
        this.cbHostErrorThreshold = cbHostErrorThreshold;
        this.handleStrategy = handleStrategy;
    }

    /**
     * "true_10_20_50_60_exception_io" gives enable true, window 10000 ms, volume 20, service
     * threshold 50 and host threshold 60. Matching covers the whole trimmed string, so any extra
     * text returns HOST_CONFIG.
     */
    public static ServiceCbConfig fromConfig(String config) {
        config = StringUtils.trim(config);

        LOGGER.debug("broker:" + config);
        if (StringUtils.isEmpty(config)) {
            return HOST_CONFIG;
        }

        Matcher m = P.matcher(config);
        if (!m.matches()) {
            return HOST_CONFIG;
        }

        try {
            /*
             * 1.规则开关:是否启动
             */
            boolean enable = Boolean.parseBoolean(m.group(1));
            /*
             * 2.时间窗口间隔:秒 * 1000
             */
            int timeWindow = Integer.parseInt(m.group(2)) * 1000;
            /*
             * 3.最小请求数
             */
            int cbRequestVolumeThreshold = Integer.parseInt(m.group(3));
            /*
             * 4.服务粒度的熔断错误率阀值
             */
            int cbServiceErrorThreshold = Integer.parseInt(m.group(4));
            /*
             * 5.应用粒度的熔断错误率阀值
             */
            int cbHostErrorThreshold = Integer.parseInt(m.group(5));
            // The rule's two word fields are ignored; every parsed config uses "exception", and
            // causeStrategy keeps its default "io".
            String handleStrategy = "exception";

            return new ServiceCbConfig(enable, timeWindow, cbRequestVolumeThreshold, cbServiceErrorThreshold, cbHostErrorThreshold,
                    handleStrategy);
        } catch (Throwable t) {

        }

        // Reached only if parsing throws. The pattern's digit limits keep every number within int
        // range: 999999 seconds becomes 999999000 ms, below Integer.MAX_VALUE.
        return HOST_CONFIG;
    }

    private static ServiceCbConfig hostConfig() {
        return new ServiceCbConfig(CircuitBreakerUtils.cbEnable(), CircuitBreakerUtils.cbServiceErrorThreshold(),
                CircuitBreakerUtils.cbRequestVolumeThreshold());
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * A zero window, as in HOST_CONFIG or a rule with "0" seconds, falls back to the global
     * statistics window.
     */
    public int getTimeWindow() {
        if (timeWindow <= 0) {
            return CircuitBreakerUtils.cbStatisticsWindow();
        }
        return timeWindow;
    }

    public int getCbRequestVolumeThreshold() {
        if (cbRequestVolumeThreshold <= 0) {
            return CircuitBreakerUtils.cbRequestVolumeThreshold();
        }
        return cbRequestVolumeThreshold;
    }

    /**
     * Unlike the other numeric getters this one has no fallback, so a parsed 0 goes straight to
     * Hystrix as the service error percentage.
     */
    public int getCbServiceErrorThreshold() {
        return cbServiceErrorThreshold;
    }

    public int getCbHostErrorThreshold() {
        if (cbHostErrorThreshold <= 0) {
            return CircuitBreakerUtils.cbHostErrorThreshold();
        }
        return cbHostErrorThreshold;
    }

    public String getHandleStrategy() {
        return handleStrategy;
    }

    public String getCauseStrategy() {
        return causeStrategy;
    }

    /**
     * Only three fields are printed; window, host threshold and the strategies are left out.
     */
    @Override
    public String toString() {
        return "ServiceCbConfig [enable=" + enable + ", cbServiceErrorThreshold=" + cbServiceErrorThreshold + ", cbRequestVolumeThreshold="
                + cbRequestVolumeThreshold + "]";
    }
}
