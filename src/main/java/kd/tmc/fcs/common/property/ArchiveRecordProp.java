package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBillDataProp;

/**
 * <p>归档记录单据属性</p>
 */
public class ArchiveRecordProp extends TmcBillDataProp {
    
    //实体编码
    public static final String ITEMCLASS="itemclass";
  //单据标识属性
    public final static String ITEMSETTING="item";
    
    //归档状态
    public static final String ARCHIVESTATUS="archivestatus";
    
    //预归档剩余分钟数
    public static final String HEARTBEATTIME="heartbeattime";
    
    //归档方式
    public static final String ARCHIVETYPE="archivetype";
}
