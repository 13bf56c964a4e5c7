/*
 * Picks the policy through ExecutePolicyFactory after setting csf.client.execute.policy, then
 * feeds exceptions to takeException and records whether each one is swallowed or rethrown. The
 * cases cover Failover(n) with a limit on swallowed connect errors and a completion flag, plus
 * Failfast, Failcache and Failback. A custom class must receive the service code, and an unknown
 * name falls back to Failfast. A center whose registry node holds an sla policy is expected to get
 * Failover regardless of the property.
 */
package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ai.aif.csf.client.Registry;
import com.ai.aif.csf.client.service.retry.ExecutePolicyFactory;
import com.ai.aif.csf.client.service.retry.FailFastPolicy;
import com.ai.aif.csf.client.service.retry.FailOverPolicy;
import com.ai.aif.csf.client.service.retry.IExecutePolicy;
import com.ai.aif.csf.client.service.wrapper.ClientProtocolWrapper;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.io.IOException;

import org.junit.Test;

/**
 * 容错策略
 */
public class RetryPolicyTest {

    /**
     * Sets the global property and then asks the factory for center "crm" and service "echo"; the
     * property stays set after the call.
     */
    private static IExecutePolicy policy(String config) throws CsfException {
        System.setProperty("csf.client.execute.policy", config);
        return ExecutePolicyFactory.getExecutePolicy("crm", "echo", true);
    }

    /**
     * Gives null when takeException returns normally, meaning the error was absorbed for a retry,
     * otherwise the exception it threw.
     */
    private static Throwable thrownBy(IExecutePolicy policy, Throwable e) {
        try {
            policy.takeException(e, null);
            return null;
        } catch (Exception thrown) {
            return thrown;
        }
    }

    @Test
    public void failoverRetriesConnectErrorsNTimesAndRethrowsOthers() throws Exception {
        IExecutePolicy failover = policy("Failover(2)");
        // With a limit of 2, the first two connect errors are absorbed; the third exception comes
        // back as the same object.
        assertEquals(null, thrownBy(failover, new CsfException(CsfError.CAN_NOT_CONNECT_TO_REMOTE, "h")));
        assertEquals(null, thrownBy(failover, new CsfException(CsfError.CONNECT_ERORR, "h")));
        IOException third = new IOException("refused");
        assertSame(third, thrownBy(failover, third));

        IllegalStateException other = new IllegalStateException("x");
        // A fresh policy is used so that the retries already spent above do not affect this case.
        assertSame(other, thrownBy(policy("Failover(2)"), other));
        // shouldContinue stays true until markComplete is called.
        assertTrue(failover.shouldContinue());
        failover.markComplete();
        assertTrue(!failover.shouldContinue());
    }

    @Test
    public void failfastAndFailcacheRethrowFailbackSwallows() throws Exception {
        IllegalStateException e = new IllegalStateException("x");
        assertSame(e, thrownBy(policy("Failfast"), e));
        Throwable cached = thrownBy(policy("Failcache"), e);
        // Failcache wraps the error as the cause of a CsfException with code UNKNOWN_EXCEPTION.
        assertEquals(CsfError.UNKNOWN_EXCEPTION.code(), ((CsfException) cached).getExceptionCode());
        assertSame(e, cached.getCause());
        assertEquals(null, thrownBy(policy("Failback"), e));
    }

    @Test
    public void customPolicyGetsServiceCodeAndUnknownFallsBackToFailfast() throws Exception {
        // A custom class is built through its String constructor, which receives the service code
        // "echo".
        assertEquals("echo", ((Custom) policy(Custom.class.getName())).serviceCode);
        assertTrue(policy("com.example.NoSuchPolicy") instanceof FailFastPolicy);
    }

    @Test
    public void centerWithSlaLevelUsesFailover() throws Exception {
        Registry registry = new Registry();
        // Center "ha" has sla "1" under centers/ha/policies/sla, so it gets Failover even though
        // the property says Failfast; "crm" has no such node.
        registry.put("centers/ha/policies/sla", "1");
        System.setProperty("csf.client.execute.policy", "Failfast");
        assertTrue(ExecutePolicyFactory.getExecutePolicy("ha", "echo", false) instanceof FailOverPolicy);
        assertTrue(ExecutePolicyFactory.getExecutePolicy("crm", "echo", false) instanceof FailFastPolicy);
    }

    public static class Custom implements IExecutePolicy {
        /**
         * Records the service code passed in by the factory; the other methods do nothing.
         */
        final String serviceCode;

        public Custom(String serviceCode) {
            this.serviceCode = serviceCode;
        }

        public boolean shouldContinue() {
            return false;
        }

        public void markComplete() {
        }

        public void takeException(Throwable exception, ClientProtocolWrapper wrapper) {
        }
    }
}
