/*
 * Allows a retry while the zero-based count is below n, so n of zero or less allows none.
 */
package com.ai.aif.csf.client.service.retry;

class RetryNTimes {
    private int n = 0;

    public RetryNTimes(int n) {
        this.n = n;
    }

    public boolean allowRetry(int retryCount) {
        if(retryCount<n){
            return true;
        }
        return false;
    }
}
