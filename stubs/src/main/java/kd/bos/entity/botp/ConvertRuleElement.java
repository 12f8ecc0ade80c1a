package kd.bos.entity.botp;

/**
 * Stand-in for the platform's convert rule; here it only carries its run condition.
 */
public class ConvertRuleElement {

    private CRCondition runCondition;

    public CRCondition getRunCondition() {
        return runCondition;
    }

    public void setRunCondition(CRCondition runCondition) {
        this.runCondition = runCondition;
    }
}
