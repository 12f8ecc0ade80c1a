/*
 * Holds one record of source and destination bill entity names, together with customer, business
 * date, operation type, count, route id, phone and an entry id, each set and read through plain
 * accessors.
 */
package kd.tmc.fcs.common.model;

/**
 * Does not implement Serializable, so it cannot pass through Java serialization the way the
 * neighbouring model beans can.
 */
public class SafetyUpBugInfo{
	
	//缓存客户
	private String customer;
	//缓存业务日期
	private String bizDate;

	private String srcBillEntityName;

	private String destBillEntityName;

	//操作类型
	private String pushType;

	/**
	 * The count is stored as a String, so callers must parse it before any arithmetic.
	 */
	private String count;

	private String routId;

	private String phone;

	/**
	 * The only numeric field; a boxed Long that stays null until setEntryId is called.
	 */
	private Long entryId;

	public Long getEntryId() {
		return entryId;
	}

	public void setEntryId(Long entryId) {
		this.entryId = entryId;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getBizDate() {
		return bizDate;
	}

	public void setBizDate(String bizDate) {
		this.bizDate = bizDate;
	}

	public String getSrcBillEntityName() {
		return srcBillEntityName;
	}

	public void setSrcBillEntityName(String srcBillEntityName) {
		this.srcBillEntityName = srcBillEntityName;
	}

	public String getDestBillEntityName() {
		return destBillEntityName;
	}

	public void setDestBillEntityName(String destBillEntityName) {
		this.destBillEntityName = destBillEntityName;
	}

	public String getPushType() {
		return pushType;
	}

	public void setPushType(String pushType) {
		this.pushType = pushType;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getRoutId() {
		return routId;
	}

	public void setRoutId(String routId) {
		this.routId = routId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
