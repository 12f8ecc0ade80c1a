package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @Description 风险单据日志
 *
 */
public class RiskBillLogProp extends TmcBillDataProp {

    //风险单据日志-基本信息
    //风险日志id
    public static final String HEAD_RISKLOGID="risklogid";
    //单据类型
    public static final String HEAD_BILLTYPE="billtype";
    //业务单据id
    public static final String HEAD_BILLID="billid";
    //执行结果
    public static final String HEAD_EXECRES="execres";
    //错误原因
    public static final String HEAD_ERRORMSG="errormsg";
    //风控屏项
    public static final String HEAD_RISKSCREEN="riskscreen";
    //执行人
    public static final String HEAD_EXECUSER="execuser";
    //批次id
    public static final String HEAD_BATCHID="batchid";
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
    //执行总数
    public static final String HEAD_EXECNUM="execnum";
    //成功总数
    public static final String HEAD_SUCCESSNUM="successnum";
    //失败总数
    public static final String HEAD_FAILNUM="failnum";
    //执行信息
    public static final String HEAD_EXECINFO="execinfo";

}
