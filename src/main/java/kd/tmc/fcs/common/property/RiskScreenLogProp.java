package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @Description 风险作业日志
 *
 */
public class RiskScreenLogProp extends TmcBillDataProp {

    //风险作业日志-基本信息
    //风控屏项
    public static final String HEAD_RISKSCREEN="riskscreen";
    //风险日志id
    public static final String HEAD_RISKLOGID="risklogid";
    //单据类型
    public static final String HEAD_BILLTYPE="billtype";
    //执行结果
    public static final String HEAD_EXECRES="execres";
    //错误描述
    public static final String HEAD_ERRORMSG="errormsg";
    //执行人
    public static final String HEAD_EXECUSER="execuser";
    //开始时间
    public static final String HEAD_STARTTIME="starttime";
    //结束时间
    public static final String HEAD_ENDTIME="endtime";
    //风控筛查批次id
    public static final String HEAD_SCREENBATCHID="screenbatchid";
    //风控屏项
    public static final String HEAD_SCREENITEM="screenitem";
    //创建人
    public static final String HEAD_CREATER="creater";
    //创建日期
    public static final String HEAD_CREATEDATE="createdate";
    //修改日期
    public static final String HEAD_MODIFYDATE="modifydate";
    //作业任务标签
    public static final String HEAD_BILLTEXT_TAG="billtext_tag";
}
