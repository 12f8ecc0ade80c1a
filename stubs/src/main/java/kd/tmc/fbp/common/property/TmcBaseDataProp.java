package kd.tmc.fbp.common.property;

/**
 * Replacement for the treasury base module's base of base-data property names.
 */
public class TmcBaseDataProp {
}
