/*
 * Lists the property keys of a field mapping between a source and a destination bill: entity
 * names, entry, field keys with their captions, bill id, the three culling switches and an
 * implementing class name.
 */
package kd.tmc.fcs.common.property;

import kd.tmc.fbp.common.property.TmcBaseDataProp;

/**
 * @Description 映射基类属性
 *
 */
public class ErrorFieldMapProp extends TmcBaseDataProp {
    //来源单据
    public static final String SRCENTITY = "srcentity";
    //目的单据
    public static final String DESTENTITY = "destentity";
    //分录
    public static final String ENTRY = "entry";
    //目的字段
    public static final String DESTFIELD = "destfield";
    //目的字段标题
    public static final String DESTFIELDNAME = "destfieldname";
    //来源字段
    public static final String SRCFIELD = "srcfield";
    //来源字段标题
    public static final String SRCFIELDNAME = "srcfieldname";
    //对应单据ID
    public static final String BILLID = "billid";
    //是否客观数据
    public static final String BEFORECULLING = "beforeculling";
    //特征剔除
    public static final String FEATURECULLING = "featureculling";
    //场景剔除
    public static final String SCENECULLING = "sceneculling";
    //实现类名
    public static final String CLASSNAME = "classname";

    /**
     * FEATURE, FEATURESHOW and FEATURE_TAG are three separate keys, and each property is reached
     * only by an exact string match.
     */
    public static final String FEATURE="feature";
    //差异化映射关系
    public static final String FEATURESHOW="featureshow";

    //差异化的单据的特征
    public static final String FEATURE_TAG="feature_tag";
}
