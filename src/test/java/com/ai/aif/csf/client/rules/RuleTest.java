/*
 * Builds rules with Rule.from, where a consumer condition comes before '>' and a provider
 * condition after it, and routes a fresh list of three hosts for a consumer with service "echo" in
 * center "crm". Results are compared as the concatenated serverNames of the hosts that remain.
 * Other cases cover rules applying only to a matching consumer, the rule that would drop every
 * host, RuleComposite chaining, and the error codes for bad syntax.
 */
package com.ai.aif.csf.client.rules;

import static org.junit.Assert.assertEquals;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.client.service.router.rule.Rule;
import com.ai.aif.csf.client.service.router.rule.RuleComposite;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 路由规则：消费方条件 &gt; 提供方条件
 */
public class RuleTest {

    /**
     * Consumer used in matches: service code echo, version 1.0, center crm.
     */
    private static final ClientServiceInfoBean ECHO = new ClientServiceInfoBean("echo", "1.0", URL.valueOf("csf://crm/echo?center=crm"));

    /**
     * Builds a new mutable list on each call.
     */
    private static List<URL> hosts() {
        List<URL> hosts = new ArrayList<URL>();
        hosts.add(URL.valueOf("127.0.0.1:9001?serverName=s1"));
        hosts.add(URL.valueOf("127.0.0.2:9002?serverName=s2"));
        hosts.add(URL.valueOf("127.0.0.3:9003?serverName=s3"));
        return hosts;
    }

    /**
     * Concatenates serverNames in list order, e.g. "s2s3".
     */
    private static String names(List<URL> hosts) {
        StringBuilder sb = new StringBuilder();
        for (URL u : hosts) {
            sb.append(u.getParameter("serverName"));
        }
        return sb.toString();
    }

    @Test
    public void providerOnlyRulesFilterWithEqualAndNotEqual() throws Exception {
        // '!=' on host:port drops s1, a comma list keeps s1 and s3, and the wildcard "s*3" matches
        // only s3.
        assertEquals("s2s3", names(Rule.from(">host!=127.0.0.1:9001").route(hosts(), ECHO)));
        assertEquals("s1s3", names(Rule.from(">serverName==s1,s3").route(hosts(), ECHO)));
        assertEquals("s3", names(Rule.from(">serverName==s*3").route(hosts(), ECHO)));
    }

    @Test
    public void hostPatternWithoutPortMatchesAnyPort() throws Exception {
        assertEquals("s2", names(Rule.from(">host==127.0.0.2").route(hosts(), ECHO)));
    }

    @Test
    public void bothSidedRuleAppliesOnlyToMatchingConsumer() throws Exception {
        Rule rule = Rule.from("serviceCode==echo>serverName!=s1");
        // The rule keeps its source text unchanged.
        assertEquals("serviceCode==echo>serverName!=s1", rule.getOriginalRule());
        assertEquals("s2s3", names(rule.route(hosts(), ECHO)));
        // Consumer "other" does not match serviceCode==echo, so all hosts pass through.
        assertEquals("s1s2s3", names(rule.route(hosts(), new ClientServiceInfoBean("other", "1.0"))));
        assertEquals("s2s3", names(Rule.from("centerCode==crm>serverName!=s1").route(hosts(), ECHO)));
    }

    @Test
    public void ruleThatWouldDropEveryHostIsNotApplied() throws Exception {
        // 只有消费方条件的规则会去掉全部地址，因此不生效
        assertEquals("s1s2s3", names(Rule.from("serviceCode==echo>").route(hosts(), ECHO)));
        // No host is named s9; the empty result is discarded and all three hosts are returned.
        assertEquals("s1s2s3", names(Rule.from(">serverName==s9").route(hosts(), ECHO)));
    }

    @Test
    public void compositeAppliesRulesInTurn() throws Exception {
        RuleComposite composite = new RuleComposite();
        // An empty composite returns the hosts unchanged.
        assertEquals("s1s2s3", names(composite.route(hosts(), ECHO)));
        composite.addRouter(Rule.from(">host!=127.0.0.1:9001"));
        composite.addRouter(Rule.from(">serverName!=s2"));
        // The first rule drops s1, then the second drops s2 from what is left, leaving s3.
        assertEquals("s3", names(composite.route(hosts(), ECHO)));
    }

    @Test
    public void invalidRulesAndExpressionsAreRejected() {
        // Empty text, a bare '>', or two '>' give INVALID_ROUTER_RULE; a single '=', the unknown
        // key port, two '==', or an empty value give INVALID_EXPRESSION.
        String[][] cases = {
                {"", CsfError.INVALID_ROUTER_RULE.code()},
                {">", CsfError.INVALID_ROUTER_RULE.code()},
                {"serviceCode==a>host==b>serverName==c", CsfError.INVALID_ROUTER_RULE.code()},
                {">serverName=s1", CsfError.INVALID_EXPRESSION.code()},
                {">port==80", CsfError.INVALID_EXPRESSION.code()},
                {">host==a==b", CsfError.INVALID_EXPRESSION.code()},
                {">serverName==", CsfError.INVALID_EXPRESSION.code()},
        };
        for (String[] c : cases) {
            try {
                Rule.from(c[0]);
                throw new AssertionError("accepted: " + c[0]);
            } catch (CsfException e) {
                // The rule text serves as the assertion message, so a failure names the case.
                assertEquals(c[0], c[1], e.getExceptionCode());
            }
        }
    }
}
