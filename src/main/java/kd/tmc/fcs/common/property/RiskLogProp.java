package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @Description 风险操作日志
 *
 */
public class RiskLogProp extends TmcBillDataProp {

    //风险日志
    //风控屏项
    public static final String HEAD_RISKSCREEN="riskscreen";
    //执行类型
    public static final String HEAD_EXECTYPE="exectype";
    //执行结果
    public static final String HEAD_EXECSTATUS="execstatus";
    //描述
    public static final String HEAD_DETAIL="detail";
    //执行人
    public static final String HEAD_EXECUSER="execuser";
    //创建人
    public static final String HEAD_CREATER="creater";
    //开始时间
    public static final String HEAD_STARTTIME="starttime";
    //结束时间
    public static final String HEAD_ENDTIME="endtime";
    //创建日期
    public static final String HEAD_CREATEDATE="createdate";
    //修改日期
    public static final String HEAD_MODIFYDATE="modifydate";
}
