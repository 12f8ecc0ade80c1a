package kd.bos.service.botp.convert.var;

/**
 * Stand-in for the platform's variable that reads a source field. Here the variable is named by
 * its full property path, such as "org.name".
 */
public class SourceFieldVariable implements IVariableMode {

    private final String fullPropName;

    public SourceFieldVariable(String fullPropName) {
        this.fullPropName = fullPropName;
    }

    @Override
    public String getVar() {
        return fullPropName;
    }

    public String getFullPropName() {
        return fullPropName;
    }
}
