/*
 * Drives four pieces of call handling with hand-built inputs: parsing a circuit-breaker string
 * into ServiceCbConfig, picking a degrade callback from a tag or class name, turning a raw result
 * map into a response holder or CsfException through ResponseHandler, and telling which result
 * codes CircuitBreakerUtils counts as circuit-breaker replies. Host-level defaults come from
 * system properties set once before any test, and the fallback config is expected to show them.
 * The result and handleError helpers build the maps and catch the exceptions the assertions
 * inspect.
 */
package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.client.service.callback.DegradedServiceManager;
import com.ai.aif.csf.client.service.callback.LogCallback;
import com.ai.aif.csf.client.service.callback.ReturnNullCallback;
import com.ai.aif.csf.client.service.callback.ThrowExceptionCallback;
import com.ai.aif.csf.client.service.command.CircuitBreakerUtils;
import com.ai.aif.csf.client.service.command.ServiceCbConfig;
import com.ai.aif.csf.client.service.stub.ResponseHandler;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 调用所依赖的判断：熔断配置、降级回调、返回结果的处理
 */
public class CallGuardsTest {

    @BeforeClass
    public static void configure() {
        // These values, set before any ServiceCbConfig is parsed, are the host defaults that the
        // fallback config asserts below: volume 7 and host error threshold 70.
        System.setProperty("csf.client.cb.request.volume", "7");
        System.setProperty("csf.client.cb.host.error.threshold", "70");
    }

    @Test
    public void serviceCbConfigParsesValidStringElseUsesHostConfig() {
        // Underscore-separated fields, with the surrounding spaces tolerated: enable true, window
        // 10 read as 10000, volume 5, service error 40, host error 60; the trailing "exception_io"
        // fields are not checked here.
        ServiceCbConfig config = ServiceCbConfig.fromConfig(" true_10_5_40_60_exception_io ");
        assertTrue(config.isEnable());
        assertEquals(10000, config.getTimeWindow());
        assertEquals(5, config.getCbRequestVolumeThreshold());
        assertEquals(40, config.getCbServiceErrorThreshold());
        assertEquals(60, config.getCbHostErrorThreshold());

        // An empty string and the malformed "yes_10_5" both yield this same instance, which is
        // disabled, uses a 10000 window and takes its thresholds from the properties set above.
        ServiceCbConfig host = ServiceCbConfig.fromConfig("");
        assertSame(host, ServiceCbConfig.fromConfig("yes_10_5"));
        assertFalse(host.isEnable());
        assertEquals(7, host.getCbRequestVolumeThreshold());
        assertEquals(70, host.getCbHostErrorThreshold());
        assertEquals(10000, host.getTimeWindow());
    }

    @Test
    public void degradeCallbackByTagOrClass() throws Exception {
        // A null tag gives the exception-throwing callback; the upper-case "NULL" tag is accepted
        // for the null-returning one.
        assertTrue(DegradedServiceManager.getDegradeCallback(null) instanceof ThrowExceptionCallback);
        assertTrue(DegradedServiceManager.getDegradeCallback("exception") instanceof ThrowExceptionCallback);
        assertTrue(DegradedServiceManager.getDegradeCallback("NULL") instanceof ReturnNullCallback);
        assertTrue(DegradedServiceManager.getDegradeCallback("log") instanceof LogCallback);
        // A class name that implements IDegradeCallback gives an instance of that class.
        assertTrue(DegradedServiceManager.getDegradeCallback(Answer.class.getName()) instanceof Answer);
        // 没有实现 IDegradeCallback 的类：默认抛出异常
        assertTrue(DegradedServiceManager.getDegradeCallback(String.class.getName()) instanceof ThrowExceptionCallback);
    }

    @Test
    public void responseHandlerChecksResultCode() throws Exception {
        // A null map gives CLIENT_NO_RESPONSE and a map without resultCode gives
        // CLIENT_NO_RESULTCODE; a non-zero code is carried into the exception, whose message holds
        // both the service code and resultMsg.
        assertEquals(CsfError.CLIENT_NO_RESPONSE.code(), handleError(null).getExceptionCode());
        assertEquals(CsfError.CLIENT_NO_RESULTCODE.code(), handleError(new HashMap()).getExceptionCode());
        CsfException e = handleError(result(CsfError.SERVER_THREAD_POOL_FULL.code(), "pool full"));
        assertEquals(CsfError.SERVER_THREAD_POOL_FULL.code(), e.getExceptionCode());
        assertTrue(e.getMessage(), e.getMessage().contains("echo") && e.getMessage().contains("pool full"));

        // Code "0" is success; the holder exposes the "response" and "returnedUserInfo" entries.
        Map ok = result("0", null);
        ok.put("response", "r");
        ok.put("returnedUserInfo", "u");
        ResponseHandler.ResponseHolder holder = ResponseHandler.handle("echo", ok);
        assertEquals("r", holder.getResponse());
        assertEquals("u", holder.getUserInfo());
    }

    @Test
    public void threadPoolCodesAreCircuitBreakerResponses() {
        // Only the thread-pool full and shut-down codes count; a business error, "0" and a null
        // map do not.
        assertTrue(CircuitBreakerUtils.isCircuitBreakerResp(result(CsfError.SERVER_THREAD_POOL_FULL.code(), "")));
        assertTrue(CircuitBreakerUtils.isCircuitBreakerResp(result(CsfError.SERVER_THREAD_POOL_SHUT_DOWN.code(), "")));
        assertFalse(CircuitBreakerUtils.isCircuitBreakerResp(result(CsfError.BUSINESS_EXECUTE_EXCEPTION.code(), "")));
        assertFalse(CircuitBreakerUtils.isCircuitBreakerResp(result("0", "")));
        assertFalse(CircuitBreakerUtils.isCircuitBreakerResp(null));
    }

    /**
     * Raw map with the resultCode and resultMsg keys that the handler and CircuitBreakerUtils
     * read.
     */
    private static Map result(String code, String msg) {
        Map rtn = new HashMap();
        rtn.put("resultCode", code);
        rtn.put("resultMsg", msg);
        return rtn;
    }

    /**
     * Returns the CsfException that handle throws for rtn under service code "echo", and fails the
     * test if handle returns normally.
     */
    private static CsfException handleError(Map rtn) throws Exception {
        try {
            ResponseHandler.handle("echo", rtn);
            throw new AssertionError("expected CsfException");
        } catch (CsfException e) {
            return e;
        }
    }

    /**
     * Returns the service code; the test only checks the instance's type.
     */
    public static class Answer implements IDegradeCallback {
        public Object callback(String serviceCode, Map busiMap, boolean forceNewThread, long timeoutByApi) {
            return serviceCode;
        }
    }
}
