/*
 * Names the property keys of the archive setting base data: source entity type, archive type, date
 * field, retention values, the filter condition, minimum bill count and after-archive actions.
 */
package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 * Dotted constants such as srctype.id reach a field of the referenced entity, while the undotted
 * ones name fields on this entity.
 */
public class ArchiveSettingProp extends TmcBaseDataProp {
	
	//主键id
	public static final String ID = "id";
	
	//业务实体名称
	public static final String SRCTYPE = "srctype";
	//业务实体ID
	public static final String SRCTYPE_ID = "srctype.id";
	//业务实体编号
	public static final String SRCTYPE_NUMBER = "srctype.number";
	
	//归档类型
	public static final String ARCHIVETYPE = "archivetype";
	//归档类型ID
	public static final String ARCHIVETYPE_ID = "archivetype.id";
	//归档类型编号
	public static final String ARCHIVETYPE_NUMBER = "archivetype.number";
	
	//日期字段
	public static final String TIMEPROP = "timeprop";
	
	//保留近
	public static final String DAY = "day";
	
	//保留多少年数据
	public static final String LIVETIME = "livetime";
	
	//条件设置出来的查询语句
	public static final String ARCHIVEFILTER = "archivefilter";
	
	//条件设置（toString）
	public static final String ARCHIVEFILTER_TAG = "archivefilter_TAG";

	//归档最小单据数
	public static final String ARCHIVEMINCNT="archivemincnt";
	
	//归档后是否把归档记录设为可保留
	public static final String ARCHIVELIVEDAY="archiveliveday";
	
	//归档后操作
	public static final String ARCHIVEDEL="archivedel";
	
	/**
	 * A key of its own, separate from ARCHIVEFILTER and ARCHIVEFILTER_TAG, which hold the query
	 * form and the text form of the filter condition.
	 */
	public static final String FILTERGRIDAP = "filtergridap";
	

	
	public static final String ONLYDELETE="onlydelete";
	
	
}
