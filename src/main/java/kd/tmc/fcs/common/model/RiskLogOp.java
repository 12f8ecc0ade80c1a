/*
 * Carries one queued run-log operation. It holds a type plus either an SQL statement with its
 * parameters, or log objects to save together with bill ids. The statement parts come only from
 * the constructor; the objects and ids come from setters.
 */
package kd.tmc.fcs.common.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 风控日志操作：审核执行日志工具类排队处理的一条日志操作
 */
public class RiskLogOp {

    /** 操作类型：INSERT、UPDATE、START_BILL、START_SCREEN **/
    private String opType;
    /** 更新语句 **/
    private String sql;
    /** 更新语句参数 **/
    private Object[] params;
    /** 待保存的日志对象 **/
    private DynamicObject[] dynamicObjects;
    /** 单据ID **/
    private List<Long> billIds;

    public RiskLogOp() {
    }

    /**
     * sql and params have no setters, so they are fixed here; the no-argument constructor leaves
     * both null. A caller that passes its own array as the varargs keeps sharing it with this
     * operation.
     */
    public RiskLogOp(String opType, String sql, Object... params) {
        this.opType = opType;
        this.sql = sql;
        this.params = params;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParams() {
        return params;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }
}
