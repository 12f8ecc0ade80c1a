package kd.bos.service.botp.convert.var;

/**
 * Stand-in for the platform's variable of a compiled value.
 */
public interface IVariableMode {

    String getVar();
}
