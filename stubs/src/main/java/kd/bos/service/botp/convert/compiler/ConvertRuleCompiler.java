package kd.bos.service.botp.convert.compiler;

import kd.bos.service.botp.convert.SingleRuleContext;

/**
 * Stand-in for the platform's convert rule compiler; here it only compiles the rule's run
 * condition, afresh on every call.
 */
public class ConvertRuleCompiler {

    private final SingleRuleContext ruleContext;
    private CRConditionCompiler ruleCondCompiler;

    public ConvertRuleCompiler(SingleRuleContext ruleContext) {
        this.ruleContext = ruleContext;
    }

    public CRConditionCompiler compileRunCondition() {
        ruleCondCompiler = new CRConditionCompiler(ruleContext.getRule().getRunCondition());
        return ruleCondCompiler;
    }

    /**
     * The run condition compiled last, or compiled now if it never was.
     */
    public CRConditionCompiler getRuleCondCompiler() {
        return ruleCondCompiler == null ? compileRunCondition() : ruleCondCompiler;
    }
}
