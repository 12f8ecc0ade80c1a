/*
 * Names the operation keys, control keys, filter field keys and risk trade bill fields used by the
 * risk trade platform screen. Several constants share a value, for example KEY_BIZTIME_FILTER and
 * BIZTIME are both biztime, so either name resolves to the same property.
 */
package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

public class RiskTradePlatformProp extends TmcBaseDataProp{
    /**操作*/
    //刷新
    public static final String OP_REFRESH = "refresh";
    //确定
    public static final String OP_CONFIRM = "confirm";
    //共享交易
    public static final String OP_SHARMTRADE = "sharmtrade";
    //数据分析
    public static final String OP_ANALYSE = "analyse";
    
    //风控屏
    public static final String FLEXRISK = "flexrisk";
    //风控屏（弹框）
    public static final String WIZARDAP = "wizardap";
    //风控屏（弹框）状态
    public static final String  STEPSTATUS = "stepstatus";
    
    //获取过滤控制器
    public static final String KEY_CUSTOMFILTER_FILTER = "customfilter";
    /**
     * Dotted keys reach a field of a referenced record: company.id is the id of the bill's company
     * and company.name its name, while COMPANY alone names the reference field.
     */
    public static final String KEY_COMPANY_FILTER = "company.id";
    public static final String KEY_COMPANY_NAME = "company.name";
    //业务时间
    public static final String KEY_BIZTIME_FILTER = "biztime";
    //账号
    public static final String KEY_ACCOUNTBANK_FILTER = "account.id";
    /**
     * Reads the account number through the account reference, alongside account.id above.
     */
    public static final String KEY_ACCOUNTBANK_BANKACCOUNTNUMBER = "account.bankaccountnumber";
    
    //页面是否已加载完成
    public static final String OPEN_FLAG = "isPageOpen";
    
 // 风险交易主键
    public static final String ID = "id";    
    //风险交易单据类型
    public static final String DATATYPE = "datatype";
    //业务时间
    public static final String BIZTIME = "biztime";
    //日期
    public static final String BIZDATE = "bizdate";
    //源单单据编号
    public static final String BILLNO = "billno";
    //单据的主键ID
    public static final String BILLID = "billid";
    //公司
    public static final String COMPANY = "company";
    //我方账号
    public static final String ACCOUNT = "account";
    //对方户名
    public static final String COUNTERPARTY = "counterparty";
    //对方账号
    public static final String OPPUNIT = "oppunit";
    //付款金额
    public static final String DEBITAMOUNT = "debitamount";
    //收款金额
    public static final String CREDITAMOUNT = "creditamount";
    //处理结果
    public static final String RESULT = "result";
    //摘要
    public static final String DESCRIPTION = "description";
    //业务银行
    public static final String PAYBANK = "paybank";
    //对方银行
    public static final String OPPBANK = "oppbank";
    //风险交易错误类型分录
    public static final String ENTRY = "entry";
    //风险交易错误类型名称
    public static final String TYPENAME = "typename";
    
    /*****************过滤***************************/
    
    public static final String ORG = "org";
    
    /**
     * STARTDATE and ENDDATE are two separate keys, and nothing here checks that one comes before
     * the other.
     */
    public static final String STARTDATE = "startdate";
    
    public static final String ENDDATE = "enddate";
    
    public static final String DATARANGE = "datarange";
    
    /**
     * billid_tag and billIdStr are both distinct from BILLID; the second is camel case and must be
     * matched with that exact spelling.
     */
    public static final String BILLID_TAG = "billid_tag";
    
    public static final String BILLIDSTR = "billIdStr";
    

}
