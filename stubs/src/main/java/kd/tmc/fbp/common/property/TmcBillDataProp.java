package kd.tmc.fbp.common.property;

/**
 * Replacement for the treasury base module's base of bill property names.
 */
public class TmcBillDataProp {
}
