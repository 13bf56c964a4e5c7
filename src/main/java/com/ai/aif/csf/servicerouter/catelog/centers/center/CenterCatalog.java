/*
 * Holds the registry path of one center, ending in a slash, and builds the policies catalog by
 * appending the next segment, e.g. busidomain/centers/C1/ becomes busidomain/centers/C1/policies/.
 */
package com.ai.aif.csf.servicerouter.catelog.centers.center;

import com.ai.aif.csf.servicerouter.catelog.centers.center.policies.PoliciesCatalog;

/**
 * 注册中心中一个中心的目录：R centers/&lt;center&gt;/
 */
public class CenterCatalog {

    private final String path;

    public CenterCatalog(String path) {
        this.path = path;
    }

    public PoliciesCatalog getPoliciesCatalog() {
        return new PoliciesCatalog(path + "policies/");
    }
}
