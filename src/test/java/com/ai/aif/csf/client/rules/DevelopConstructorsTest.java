package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ai.aif.csf.client.RegistryCallTest;
import com.ai.aif.csf.client.service.develop.pattern.DevelopPatternServiceInfoConstructors;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import org.junit.Test;

/**
 * 开发模式构造器缓存：每个类名一个实例，类不合要求时报错
 */
public class DevelopConstructorsTest {

    @Test
    public void oneInstancePerNameAndErrorsForBadClasses() throws Exception {
        DevelopPatternServiceInfoConstructors constructors = DevelopPatternServiceInfoConstructors.getInstance();
        String name = RegistryCallTest.Constructor.class.getName();
        assertSame(constructors.getConstructor(name), constructors.getConstructor(name));
        assertEquals("add", constructors.getConstructor(name).constructor("local_add").getMethodName());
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
}
