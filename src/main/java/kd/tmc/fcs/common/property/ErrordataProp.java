package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * @Description 风险筛查问题库实体
 *
 */
public class ErrordataProp extends TmcBillDataProp {

    //风险问题单据-单据信息基本属性
    //单据类型
    public static final String HEAD_DATATYPE="datatype";
    //对应单据id
    public static final String HEAD_BILL_ID="billid";
    //业务时间
    public static final String HEAD_BIZTIME="biztime";
    //我方账户
    public static final String HEAD_ACCOUNT="account";
    //对方户名
    public static final String HEAD_COUNTERPARTY="counterparty";
    //对方账号
    public static final String HEAD_OPPUNIT="oppunit";
    //付款金额
    public static final String HEAD_DEBITAMOUNT="debitamount";
    //收款金额
    public static final String HEAD_CREDITAMOUNT="creditamount";
    //摘要
    public static final String HEAD_DESCRIPTION="description";
    //业务银行
    public static final String HEAD_PAYBANK="paybank";
    //对方银行
    public static final String HEAD_OPPBANK="oppbank";
    //处理原因
    public static final String HEAD_REASONPROCESS="reasonprocess";
    //风险筛屏
    public static final String HEAD_RISKSCREENING="riskscreening";
    //处理结果
    public static final String HEAD_RESULT="result";

    //风险问题单据-风险标记分录
    //风险标记分录
    public static final String ENTRY="entry";
    //错误类型编号
    public static final String TYPENAME="typename";
    //风险信息分录
    public static final String SUBENTRY="subentry";
    //错误描述
    public static final String ERRORDESC="errordesc";
    //风险详细描述
    public static final String ERRORDESCDETAIL="errordescdetail";
    //管控方式
    public static final String CONTROLMODEL="controlmodel";
    //风控屏项（旧版）
    public static final String SCREENITEM="screenitem";

    //操作
    //保存
    public static final String OP_SAVE="save";
    //提交
    public static final String OP_SUBMIT="submit";
    //撤销
    public static final String OP_UNSUBMIT="unsubmit";
    //审核
    public static final String OP_AUDIT="audit";
    //反审核
    public static final String OP_UNAUDIT="unaudit";
    //删除
    public static final String OP_DELETE="delete";

}
