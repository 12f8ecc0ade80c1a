package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @Description 风控预警
 *
 */
public class RiskWarnProp extends TmcBillDataProp {

    //基本信息
    //编码
    public static final String HEAD_NUMBER="number";
    //业务状态
    public static final String HEAD_STATUS="status";
    //启用状态
    public static final String HEAD_ENABLE="enable";
    //备注
    public static final String HEAD_COMMENT="comment";
    //禁用人
    public static final String HEAD_DISABLER="disabler";
    //启用人
    public static final String HEAD_ENABLER="enabler";
    //启用日期
    public static final String HEAD_ENABLEDATE="enabledate";
    //禁用日期
    public static final String HEAD_DISABLEDATE="disabledate";
    //单据实体
    public static final String HEAD_BILLENTITY="billentity";

    //预警动作
    //预警动作
    public static final String HEAD_WARNOP="warnop";
    //AI预警
    public static final String HEAD_AIWARN="aiwarn";
    //智能设置
    public static final String HEAD_SMARTSETTING="smartsetting";
    //可疑交易
    public static final String HEAD_SUSPECTBILL="suspectbill";
    //数据分析
    public static final String HEAD_DATAANALYSIS="dataanalysis";
    //智能洞察
    public static final String HEAD_SMARTINSIGHT="smartinsight";
    //风控筛屏
    public static final String HEAD_RISKSCREENING="riskscreening";

    //操作
    //保存
    public static final String OP_SAVE ="save";
    //提交
    public static final String OP_SUBMIT ="submit";
    //撤销
    public static final String OP_UNSUBMIT ="unsubmit";
    //审核
    public static final String OP_AUDIT ="audit";
    //反审核
    public static final String OP_UNAUDIT ="unaudit";
    //删除
    public static final String OP_DELETE ="delete";
    //查看历史名称
    public static final String OP_NAMEHISTORYVIEW ="namehistoryview";
    //查看名称变更历史
    public static final String OP_NAMEHISTORY ="namehistory";

}
