/*
 * Gathers the string keys used by the outbound payment checks: the operations handled, a set of
 * bill entities listed in BLACK_LIST, form and parameter keys, OpenAPI result keys and link-field
 * suffixes. BLACK_LIST is a HashSet, so a membership check costs about the same for any entry,
 * while OPKEYS is a fixed-size list.
 */
package kd.tmc.fcs.common.property;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *<P>对外支付属性Prop</p>
 * @ClassName: PayAccesslProp.java
 */
public class PayAccesslProp {
	
	//单据目前操作
	public static final List<String> OPKEYS  = Arrays.asList("save", "submit", "delete");
	
	//禁止安全穿透的单据实体
	public static final Set<String> BLACK_LIST = new HashSet<>(Arrays.asList("bei_bankagentpay", "bei_bankpaybill", "bei_banktransdownbill", "bei_banktransupbill", "cas_agentpaybill", "cas_paybill", "fca_transdownbill", "fca_transupbill", "ifm_transhandlebill"));
	
	//源单实体
	public static final String SRCENTITY = "srcentity";
	//目标单引用下游的目标字段
	public static final String DESTLKFIELD = "destlkfield";
	//目标单引用下游的目标PK标识
	public static final String DESTLKPKFIELD = "destlkpkfield";
	//是否自定义实体源单
	public static final String ISCUSTOMENTITY = "iscustomentity";
	//自定义标记
	public static final String CUSTOMSIGN = "customsign";
	//目标单实体
	public static final String DESTENTITY = "destentity";
	//目标单操作方式
	public static final String OPERATE = "operate";
	//单据筛选标记
	public static final String FILTER_TAG = "filter_tag";
	//单据筛选表格
	public static final String FILTERGROD = "filtergrid";
	//是否参与botp
	public static final String ISBOTPADD = "isbotpadd";
	//动态表单源单实体标识
	public final static String SRCENTITYNUMBER = "srcEntityNumber";
	//对外传输隐藏端口
    public final static String PAYACCESS_HIDE = "PayAccess_hide";
  //对外传输隐藏端口
    public final static String PAYACCESSREPEATCTRL_HIDE = "PayAccessRepeatCtrl_hide";
	
	/**************** OpenApi*********************/
	//源单 rowId 关联属性
	public static final String SRCLKPROP = "srclkprop";
	/**
	 * From here to NEWWAY the keys come in matched source and destination pairs (SRCENTRYPROP with
	 * DESTENTRYPROP, SRCBILLPKID with DESTBILLPKID, SRCBILLID with DESTBILLID, SRCIDPROP with
	 * DESTIDPROP), plus preset, result and mode flags.
	 */
	public static final String ISPRESET = "ispreset";
	public static final String SRCENTRYPROP = "srcentryprop";
	public static final String SRCBILLPKID = "srcbillpkid";
	public static final String SRCBILLID = "srcbillid";
	public static final String SRCIDPROP = "srcidprop";
	public static final String DESTENTRYPROP = "destentryprop";
	public static final String DESTBILLPKID = "destbillpkid";
	public static final String DESTBILLID = "destbillid";
	public static final String DESTIDPROP = "destidprop";
	public static final String ISREPEATRESULT = "isrepeatresult";
	public static final String ISEXCESSRESULT = "isexcessresult";
	public static final String NEWWAY = "newway";
	//正常结果储存头部字段
	public static final String HEAD = "head";
	//正常结果储存体身字段
	public static final String ENTRY = "entry";
	//分录实体
	public static final String ENTRY_NAME = "entryName";
	//全链路唯一id
	public static final String FULLLINKID = "fulllinkid";
	//批次号
	public static final String BATCHNO = "batchno";
	//错误信息
	public static final String ERRORMESSAGE = "errormessage";
	//是否成功
	public static final String SUCCESS = "success";
	
	/**
	 * This key and fulllinkid are distinct strings, so they address different entries.
	 */
	public static final String ISFULLLINK = "isfulllink";
	
	public static final String ASYNC="async";
	
	public static final String APIPASS="apipass";
	
	//标记导入时 所有的数据采集源 的标签
	public static final String IMPORTTAG_OF_DATASOURCE="importtag_of_datasource";
	
	public static final String IMPORTTYPE="importtype";
	
	/**
	 * Keys in this class mix camel case, such as openApiNew and srcEntityNumber, with lower case.
	 * Lookups by string are case-sensitive, so the exact spelling must be kept.
	 */
	public static final String OPEN_API_NEW = "openApiNew";
	
	/**
	 * The flag values 0 and 1 kept as text; they compare with equals against string parameters,
	 * not with numbers.
	 */
	public static final String STRING_ZERO  = "0";
	
	public static final String STRING_ONE  = "1";

	//LKLIST
	public static final String LKLIST = "lkList";
	//是否BOTP
	public static final String ISBOTP = "isBotp";
	//源单头部单据号属性
	public static final String BILLHEAD_LK = "billhead_lk";
	//关联属性
	public static final String LINKPROP = "linkProp";
	//关联信息
	public static final String LKINFO = "lkinfo";

	//目标单SrcBillId
	public static final String SBILLID = "_sbillid";

	//目标单源单表ID
	public static final String STABLEID = "_stableid";
	//目标单源单行ID
	public static final String SID = "_sid";
	//关联标记后缀
	public static final String LK = "_lk";
    
    
}
