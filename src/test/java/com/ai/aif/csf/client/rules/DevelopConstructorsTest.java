/*
 * Checks the develop-pattern constructor cache: it keeps one instance per class name, that
 * instance maps "local_add" to method "add", and it rejects a class that does not implement the
 * interface or cannot be found, each with its own error code. A second test registers a service
 * under center "quarry" with no address and expects a call to fail with DEVELOP_NO_FOUND_URL when
 * DirectRouterServiceInfo is the fetcher. Both the fetcher and the develop constructor are chosen
 * through system properties, which stay set afterwards.
 */
package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ai.aif.csf.client.Registry;
import com.ai.aif.csf.client.RegistryCallTest;
import com.ai.aif.csf.client.service.develop.pattern.DevelopPatternServiceInfoConstructors;
import com.ai.aif.csf.client.service.factory.CsfServiceFactory;
import com.ai.aif.csf.client.service.info.fetcher.DirectRouterServiceInfo;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Collections;

import org.junit.Test;

/**
 * 开发模式构造器缓存：每个类名一个实例，类不合要求时报错；DirectRouterServiceInfo 下没有直连地址的中心
 */
public class DevelopConstructorsTest {

    @Test
    public void oneInstancePerNameAndErrorsForBadClasses() throws Exception {
        DevelopPatternServiceInfoConstructors constructors = DevelopPatternServiceInfoConstructors.getInstance();
        String name = RegistryCallTest.Constructor.class.getName();
        // Two lookups of the same name must return the very same object, not merely equal ones.
        assertSame(constructors.getConstructor(name), constructors.getConstructor(name));
        assertEquals("add", constructors.getConstructor(name).constructor("local_add").getMethodName());
        // Each row pairs a class name with the error code expected for it.
        String[][] bad = {{String.class.getName(), CsfError.CLASS_NOT_IMPL_INTERFACE.code()},
                {"com.example.Missing", CsfError.CLASS_NOT_FOUND.code()}};
        for (String[] b : bad) {
            try {
                constructors.getConstructor(b[0]);
                throw new AssertionError("accepted " + b[0]);
            } catch (CsfException e) {
                assertEquals(b[1], e.getExceptionCode());
            }
        }
    }

    @Test
    public void directRouterCenterWithoutAddressHasNoUrl() throws Exception {
        // The service URL names center "quarry", and no address for that center is written, which
        // is the case the expected error covers.
        new Registry().put("services/quarry_echo/1.0", "csf://quarry/echo?center=quarry&protocol=http");
        System.setProperty("csf.client.service.info.fetcher", DirectRouterServiceInfo.class.getName());
        System.setProperty("csf.develop.constructor", RegistryCallTest.Constructor.class.getName());
        try {
            // The call must throw before any remote request is made, since no URL can be found.
            CsfServiceFactory.getService("quarry_echo").service(Collections.singletonMap("var_request", new Object[]{"q"}));
            throw new AssertionError("expected DEVELOP_NO_FOUND_URL");
        } catch (CsfException e) {
            assertEquals(CsfError.DEVELOP_NO_FOUND_URL.code(), e.getExceptionCode());
        }
    }
}
