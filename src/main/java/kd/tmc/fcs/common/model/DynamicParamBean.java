/*
 * Holds one dynamic parameter definition, looked up by an appId, business and operation triple,
 * with its note, its validating class name and a list of ParamEntryBean entries. The three
 * identifiers combine into one dash-joined key through the getUniqueKey overloads.
 */
package kd.tmc.fcs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *<P>动态参数实体Bean</p> 
 */
public class DynamicParamBean implements Serializable {
	
	private static final long serialVersionUID = -6129469317163213422L;
	
	private String appId;					//动态参数信息所查询的appId
	private String business;				//动态参数信息所查询的业务标识符
	private String oper;					//动态参数信息所查询的操作标识符
	private String attention;				//动态参数的说明
	private String classname;				//动态参数的具体校验实现类
	
	/**
	 * Starts as an empty list, but setParams may replace it with any list, including null.
	 */
	private List<ParamEntryBean> params = new ArrayList<>(16);		//动态参数的具体内容
	
	//动态参数唯一KEY，格式为 appId-business-oper-
	public String getUniqueKey() {
		return getUniqueKey(this.appId, this.business, this.oper);
	}

	//动态参数唯一KEY，格式为 appId-business-oper-
	public static String getUniqueKey(Object appid, String business, String oper) {
		// The compiler picks this overload when appid is not statically a String, such as a Long.
		// Concatenation turns it, and any null argument, into text, so (1001L, pay, save) gives
		// 1001-pay-save- and a null oper gives a key ending in null-.
		return appid + "-" + business + "-" + oper + "-";
	}

	//动态参数唯一KEY，格式为 appId-business-oper-
	public static String getUniqueKey(String appId, String business, String oper) {
		return appId + "-" + business + "-" + oper + "-";
	}
	
	/**
	 * 添加一条参数，参数列表为空时先创建
	 */
	public void addParams(ParamEntryBean param) {
		// Recreates the list when setParams has left it null, before appending.
		if(this.params == null) {
			this.params = new ArrayList<>(16);
		}
		this.params.add(param);
	}

	/**
	 * Returns the field itself, so callers that add to it change this bean.
	 */
	public List<ParamEntryBean> getParams() {
		return params;
	}

	public void setParams(List<ParamEntryBean> params) {
		this.params = params;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getBusiness() {
		return business;
	}

	public void setBusiness(String business) {
		this.business = business;
	}

	public String getOper() {
		return oper;
	}

	public void setOper(String oper) {
		this.oper = oper;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}


	
	
}
