/*
 * A serializable bean for one row of dynamic parameter entries. Setters fill every field, but only
 * the number and the parsed combo values can be read back. Combo values arrive as JSON text and
 * are stored already parsed.
 */
package kd.tmc.fcs.common.model;

import java.io.Serializable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 *<P>动态参数分录Bean</p> 
 */
public class ParamEntryBean implements Serializable {

	private static final long serialVersionUID = 3378012245566011482L;

	private String id;						//分录ID
	private String number;					//参数编码
	private String name;					//参数名称
	private boolean require;				//是否必填
	private String paramval;				//参数值
	private String paramdesc;				//参数说明
	private String paramtype;				//参数类型
	/**
	 * Kept in parsed form, so every getComboVal call returns the same JSONObject instance.
	 */
	private JSONObject comboVal;			//下拉值

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRequire(boolean require) {
		this.require = require;
	}

	public void setParamval(String paramval) {
		this.paramval = paramval;
	}

	public void setParamdesc(String paramdesc) {
		this.paramdesc = paramdesc;
	}

	public void setParamtype(String paramtype) {
		this.paramtype = paramtype;
	}

	public JSONObject getComboVal() {
		return comboVal;
	}

	/**
	 * 下拉值以JSON文本保存，空文本没有下拉值
	 */
	public void setComboVal(String comboVal) {
		// Null or blank text clears the combo value, so getComboVal returns null rather than an
		// empty object. Other text is parsed by fastjson here, so a parse failure surfaces from
		// this setter.
		this.comboVal = comboVal == null || comboVal.trim().isEmpty() ? null : JSON.parseObject(comboVal);
	}
}
