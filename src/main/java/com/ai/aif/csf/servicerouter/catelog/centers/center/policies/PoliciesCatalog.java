/*
 * Holds a center's policies path, which ends in a slash, and derives the load-balancing node path
 * from it, e.g. busidomain/centers/C1/policies/ becomes busidomain/centers/C1/policies/bls.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center.policies;

import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.bls.BlsPoliciesCatalog;

/**
 * 中心的策略目录：R centers/&lt;center&gt;/policies/
 */
public class PoliciesCatalog {

    private final String path;

    public PoliciesCatalog(String path) {
        this.path = path;
    }

    public BlsPoliciesCatalog getLbsPolicy() {
        return new BlsPoliciesCatalog(path + "bls");
    }
}
