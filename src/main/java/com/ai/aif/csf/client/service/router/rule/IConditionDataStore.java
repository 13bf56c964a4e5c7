/*
 * Read-only lookup by condition type name, which a routing Condition matches against.
 */
package com.ai.aif.csf.client.service.router.rule;

public interface IConditionDataStore {
    String get(String key);
}
