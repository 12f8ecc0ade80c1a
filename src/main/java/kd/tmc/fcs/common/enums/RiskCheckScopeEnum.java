/*
 * Names the two scopes a risk check can cover, stored as "content" or "other" with a translated
 * label; TradeInterChangeConfig builds configs only for "other".
 */
package kd.tmc.fcs.common.enums;

import kd.tmc.fbp.common.enums.MultiLangEnumBridge;

//风险检查范围状态枚举
public enum RiskCheckScopeEnum {
	CONTENT(new MultiLangEnumBridge("单据内容检查", "TextSimilarScopeEnum_0", "tmc-fcs-common"), "content"),
	OTHER(new MultiLangEnumBridge("应用单据范围及其他", "TextSimilarScopeEnum_1", "tmc-fcs-common"), "other");//其他
	private MultiLangEnumBridge name;
	private String value;

	RiskCheckScopeEnum(MultiLangEnumBridge  name, String value) {
		this.name = name;
		this.value=value;
	}

	public String getName() {
		return name.loadKDString();
	}
	public String getValue() {
		return value;
	}
	
	/**
	 * Scans every constant without stopping, so the last match would win; because the values are
	 * distinct, that is the only match. Returns null when nothing matches, and loads the label in
	 * the current language on each call.
	 */
	public static String getName(String value) {
		String name = null;
		for (RiskCheckScopeEnum status : RiskCheckScopeEnum.values()) {
			if(status.getValue().equals(value)) {
				name = status.getName();
			}
		}
		return name;
	}

	public static RiskCheckScopeEnum getEnumByValue(String value) {
		RiskCheckScopeEnum scopeEnum = null;
		for (RiskCheckScopeEnum status : RiskCheckScopeEnum.values()) {
			if(status.getValue().equals(value)) {
				scopeEnum = status;
				break;
			}
		}
		return scopeEnum;
	}
}
