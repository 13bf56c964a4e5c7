/*
 * Turns any throwable into a CsfException, or rethrows it so checked exceptions keep their type
 * while Errors are wrapped.
 */
package com.ai.aif.csf.common.exception;

/**
 * 异常转换工具
 */
public class ExceptionUtils {

    private ExceptionUtils() {
    }

    public static CsfException toCsfException(Throwable t, CsfException.Side side) {
        if (t instanceof CsfException) {
            return (CsfException) t;
        }
        // Wraps with UNKNOWN_EXCEPTION and keeps the original as cause; a CsfException passes
        // through unchanged and is not wrapped twice.
        return new CsfException(CsfError.UNKNOWN_EXCEPTION, new Object[]{side, t}, t);
    }

    /**
     * 抛出原始异常：Exception 原样抛出(CsfException 附上服务编码)，其它 Throwable 包装后抛出
     */
    public static void rethrowOriginalException(Throwable t, String serviceCode, CsfException.Side side) throws Exception {
        if (t instanceof CsfException) {
            throw ((CsfException) t).appendServiceCode(serviceCode);
        }
        if (t instanceof Exception) {
            throw (Exception) t;
        }
        throw toCsfException(t, side).appendServiceCode(serviceCode);
    }
}
