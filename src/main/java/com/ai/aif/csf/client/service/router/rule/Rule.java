/*
 * Parses a text rule of the form consumer condition, then ">", then provider condition, and
 * applies it to a list of provider URLs. Each side is parsed by Condition.from into a condition
 * type, an operator and a list of regex patterns. route first tests the consumer side against
 * ConsumerData built from the service info, then drops each URL whose ProviderData fails the
 * provider side. A rule with nothing before ">" applies to every consumer, and one with nothing
 * after it matches no provider.
 */
package com.ai.aif.csf.client.service.router.rule;

import com.ai.aif.csf.api.client.service.info.fetcher.ClientServiceInfoBean;
import com.ai.aif.csf.common.category.Category.ConditionType;
import com.ai.aif.csf.common.category.Category.OperatorType;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.aif.csf.zookeeper.client.URL;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Rule implements Comparable<Rule>,IRouter {

    private static final Logger LOGGER = LoggerFactory.getLogger(Rule.class);

    private static final int DEFAULT_PRIORITY = 0;

    private static final boolean DEFAULT_FORCE_APPLY = false;

    private static final List<URL> EMPTY_LIST = new ArrayList<URL>(0);

    /**
     * Keeps the untrimmed text given to from, for use in log messages.
     */
    private String oRule = "";

    private Condition consumerExpr = null;

    private Condition providerExpr = null;

    /**
     * from passes DEFAULT_PRIORITY in every case, so rules built by it compare as equal.
     */
    private int priority = DEFAULT_PRIORITY;

    /**
     * When true, a rule that would remove every provider returns an empty list instead of leaving
     * the list whole; from always sets it to false.
     */
    private boolean forceApply = DEFAULT_FORCE_APPLY;

    private Rule(Condition consumerExpr, Condition providerExpr) {
        this.consumerExpr = consumerExpr;
        this.providerExpr = providerExpr;
    }

    private Rule(String oRule, Condition consumerExpr, Condition providerExpr, int priority, boolean forceApply) {
        this.oRule = oRule;
        this.consumerExpr = consumerExpr;
        this.providerExpr = providerExpr;
        this.priority = priority;
        this.forceApply = forceApply;
    }

    public static Rule from(String oexpr) throws CsfException {
        String expr = StringUtils.trim(oexpr);
        if (StringUtils.isEmpty(expr)) {
            throw new CsfException(CsfError.INVALID_ROUTER_RULE, expr);
        }
        boolean consumerEmpty = false, providerEmpty = false;
        if (StringUtils.startWith(expr, ">")) {
            consumerEmpty = true;
        }
        if (StringUtils.endsWith(expr, ">")) {
            providerEmpty = true;
        }
        if (consumerEmpty && providerEmpty) {
            throw new CsfException(CsfError.INVALID_ROUTER_RULE, expr);
        }
        Condition consumerCondition = null, providerCondition = null;
        String[] ss = StringUtils.split(expr, ">");
        if (consumerEmpty) {
            consumerCondition = Condition.CONSUMER_EMPTY;
            if (ss.length != 1) {
                throw new CsfException(CsfError.INVALID_ROUTER_RULE, expr);
            }
            providerCondition = Condition.from(ss[0]);
        } else if (providerEmpty) {
            if (ss.length != 1) {
                throw new CsfException(CsfError.INVALID_ROUTER_RULE, expr);
            }
            consumerCondition = Condition.from(ss[0]);
            providerCondition = Condition.PROVIDER_EMPTY;
        } else {
            if (ss.length != 2) {
                throw new CsfException(CsfError.INVALID_ROUTER_RULE, expr);
            }
            consumerCondition = Condition.from(ss[0]);
            providerCondition = Condition.from(ss[1]);
        }
        return new Rule(oexpr, consumerCondition, providerCondition, DEFAULT_PRIORITY, DEFAULT_FORCE_APPLY);
    }

    public String getOriginalRule() {
        return oRule;
    }

    @Override
    public List<URL> route(List<URL> dests,ClientServiceInfoBean serviceInfo) {
        if (!consumerMatch(ConsumerData.from(serviceInfo))) {
            return dests;
        }

        List<URL> toRemoved = new ArrayList<>();
        for(URL url:dests){
            if (!providerMatch(ProviderData.from(url))) {
                toRemoved.add(url);
            }
        }
        // This branch runs when every URL failed, and also when dests is empty (0 == 0). Unless
        // forceApply is set, an error is logged and the list is kept whole, so a rule with an
        // empty provider side has no effect.
        if (toRemoved.size() == dests.size()) {
            if (forceApply) {
                LOGGER.error("路由规则" + oRule + "将导致地址列表为空，强制生效");
                return EMPTY_LIST;
            } else {
                LOGGER.error("路由规则" + oRule + "将导致地址列表为空，不生效");
                return dests;
            }
        }

        // Removal waits until the scan ends so that the loop above never changes the list it is
        // iterating.
        for(URL rUrl:toRemoved){
            dests.remove(rUrl);
        }

        return dests;
    }

    public boolean consumerMatch(ConsumerData consumerData) {
        return consumerExpr.match(consumerData);
    }

    public boolean providerMatch(ProviderData providerData) {
        return providerExpr.match(providerData);
    }

    public boolean isForceApply() {
        return forceApply;
    }

    @Override
    public int compareTo(Rule o) {
        // A null rule ranks below any rule; otherwise the priorities are subtracted, so the order
        // is ascending by priority.
        if (o == null) {
            return 1;
        }
        return this.priority - o.priority;
    }

    /**
     * One side of a rule: the condition type names the data key to read, and at least one pattern
     * must match the whole value.
     */
    public static class Condition {

        /**
         * Finds "==", "!=" or "|=" inside an expression.
         */
        public static final Pattern OPERATOR = Pattern.compile("[!|=]=");

        public static final Condition CONSUMER_EMPTY = new ConsumerEmptyCondition();

        public static final Condition PROVIDER_EMPTY = new ProviderEmptyCondition();

        private String oExpr = "";

        private ConditionType conditionType = ConditionType.UNKNOWN;

        private OperatorType operator = OperatorType.UNKNOWN;

        private List<Pattern> patterns = null;

        private Condition() {

        }

        private Condition(String oExpr, ConditionType ruleType, OperatorType operator, List<Pattern> patterns) {
            this.oExpr = oExpr;
            this.conditionType = ruleType;
            this.operator = operator;
            this.patterns = patterns;
        }

        public static Condition from(String expr) throws CsfException {
            if (StringUtils.isBlank(expr)) {
                throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
            }
            String front = "", oper = "", end = "";
            Matcher matcher = OPERATOR.matcher(expr);
            boolean foundOperator = false;
            // Scans every match so that a second operator, as in "a==b==c", is caught and
            // rejected.
            while (matcher.find()) {
                if (foundOperator) {
                    throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
                }
                oper = matcher.group();
                foundOperator = true;
            }
            if (!foundOperator) {
                throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
            }
            String[] ss = StringUtils.split(expr, oper);
            if (ss == null || ss.length != 2) {
                throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
            }
            front = ss[0];
            end = ss[1];
            ConditionType conditionType = ConditionType.getConditionType(front);
            OperatorType operType = OperatorType.getOperatorType(oper);
            if (conditionType == ConditionType.UNKNOWN || operType == OperatorType.UNKNOWN) {
                throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
            }
            if (StringUtils.isBlank(end)) {
                throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
            }
            List<Pattern> patterns = new ArrayList<Pattern>(4);
            for (String value : StringUtils.split(end, ",")) {
                String pStr = StringUtils.trim(StringUtils.replace(value, "*", ".*"));
                //对于在host中没有指定端口的需要补全端口
                if (conditionType == ConditionType.HOST && !StringUtils.contains(pStr, ":")) {
                    pStr += ":.*";
                }
                try {
                    patterns.add(Pattern.compile(pStr));
                } catch (Throwable t) {
                    throw new CsfException(CsfError.INVALID_EXPRESSION, expr);
                }
            }
            return new Condition(expr, conditionType, operType, patterns);
        }

        /**
         * Missing or empty data fails the match whatever the operator, so a "!=" condition is also
         * false when its key is absent. Otherwise the patterns are tried in order, stopping at the
         * first full match, and the result is negated for any operator other than EQUAL.
         */
        public boolean match(IConditionDataStore dataStore) {
            String data = dataStore.get(conditionType.getType());
            if (StringUtils.isEmpty(data)) {
                debugLog("表达式" + oExpr + "没有获取到数据，默认匹配失败");
                return false;
            }
            boolean matchResult = false;
            for (Pattern p : patterns) {
                Matcher m = p.matcher(data);
                if (m.matches()) {
                    matchResult = true;
                    break;
                }
            }
            return operatorMatch(matchResult);
        }

        private void debugLog(String s) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(s);
            }
        }

        private boolean operatorMatch(boolean matchResult) {
            return operator == OperatorType.EQUAL ? matchResult : !matchResult;
        }
    }

    /**
     * Provider side of a rule that ends in ">": it matches no provider, so route sees every URL
     * fail.
     */
    public static class ProviderEmptyCondition extends Condition {

        public ProviderEmptyCondition() {
            super();
        }

        @Override
        public boolean match(IConditionDataStore dataStore) {
            return false;
        }
    }

    /**
     * Consumer side of a rule that starts with ">": it matches every consumer, even one with null
     * service info.
     */
    public static class ConsumerEmptyCondition extends Condition {

        public ConsumerEmptyCondition() {
            super();
        }

        @Override
        public boolean match(IConditionDataStore dataStore) {
            return true;
        }
    }


    //以下测试代码
    public static void main(String[] args) {
        // Prints how many parts the split gives for a rule whose consumer side is empty.
        String s1 = ">serviceCode==abc ";
        String[] ss = StringUtils.split(s1, ">");
        System.out.println(ss.length);
    }
}
