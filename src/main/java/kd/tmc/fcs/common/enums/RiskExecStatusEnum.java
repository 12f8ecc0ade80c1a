/*
 * Status of a risk check run, stored as "success", "failure" or "process", with a label that
 * getName loads in the current language on each call.
 */
package kd.tmc.fcs.common.enums;

import kd.bos.bundle.MultiLangEnumBridge;

//风险检查执行的状态与结果
public enum RiskExecStatusEnum {
	SUCCESS("success", new MultiLangEnumBridge("成功", "RiskExecStatusEnum_0", "tmc-fcs-common")),
	FAILURE("failure", new MultiLangEnumBridge("失败", "RiskExecStatusEnum_1", "tmc-fcs-common")),
	PROCESS("process", new MultiLangEnumBridge("进行中", "RiskExecStatusEnum_2", "tmc-fcs-common"));
	private String value;
	private MultiLangEnumBridge name;


	public String getValue() {
		return value;
	}
	public String getName() {
		return name.loadKDString();
	}
  
	RiskExecStatusEnum(String value, MultiLangEnumBridge name){
		this.value = value;
		this.name = name;
	}
   
}
