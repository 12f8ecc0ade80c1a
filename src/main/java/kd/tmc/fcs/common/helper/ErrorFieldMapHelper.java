/*
 * Builds error records for bills of a source entity from that entity's enabled field-mapping
 * scheme. It finds the scheme, queries id, billno and each mapped source field for the given ids,
 * and copies each row into a new fcs_errordata object keyed by bill id.
 */
package kd.tmc.fcs.common.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BaseEnableEnum;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 报错字段映射方案助手类
 */
public class ErrorFieldMapHelper {

	/**
	 * 单据数据类型对应的映射方案
	 */
	public static DynamicObject getErrorFieldMapBySrcEntity(String srcEntity) {
		// Matches the scheme by source entity number together with the enabled flag.
		QFilter qFilter = new QFilter("srcentity.number", "=", srcEntity);
		qFilter.and("enable", "=", BaseEnableEnum.ENABLE.getValue());

		return TmcDataServiceHelper.loadSingleFromCache("fcs_errorfield_map", qFilter.toArray());
	}

	/**
	 * 通过目标字段查询源字段
	 */
	public static String querySrcFieldPropByDestField(DynamicObjectCollection entrys, String destField) {
		// Returns the source field of the first entry whose destfield equals destField, or null
		// when no entry matches, including when the collection is empty.
		DynamicObject entry = entrys.stream()
				.filter(s -> destField.equals(s.getString("destfield")))
				.findFirst()
				.orElse(null);

		if (entry != null) {
			return entry.getString("srcfield");
		}

		return null;
	}

	/**
	 * 生成报错数据
	 */
	public static Pair<DynamicObject, Map<Long, DynamicObject>> genErrorData(String entity, List<Long> ids) {
		Map<Long, DynamicObject> returnMap = new HashMap<>(16);
		// 获取字段映射方案信息
		DynamicObject errorFieldMap = getErrorFieldMapBySrcEntity(entity);
		DynamicObjectCollection entrys = errorFieldMap.getDynamicObjectCollection("entry");
		// 拼接查询字段 根据源字段查询数据
		// id and billno are always selected, since the error data reads them from each row.
		String select = Stream.concat(Stream.of("id", "billno"), entrys.stream().map(s -> s.getString("srcfield")))
				.filter(StringUtils::isNotBlank).distinct().collect(Collectors.joining(","));
		// The select built above drops blank source fields and duplicates. For example, entries
		// with source fields "org", "" and "billno" give "id,billno,org".
		QFilter qFilter = new QFilter("id", "in", ids);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryGenErrorData", entity,
				select, qFilter.toArray(), null)) {
			// Each row returned yields exactly one error object. Ids in the list that match no
			// bill are simply absent from the map.
			for (Row row : dataSet) {
				DynamicObject errorData = TmcDataServiceHelper.newDynamicObject("fcs_errordata");
				Long billId = row.getLong("id");
				errorData.set("billid", billId);
				errorData.set("billno", row.getString("billno"));
				errorData.set("datatype", entity);
				errorData.set("billstatus", BillStatusEnum.SAVE.getValue());

				// 设置自定义字段值
				for (DynamicObject entry : entrys) {
					String srcField = entry.getString("srcfield");
					if (EmptyUtil.isNoEmpty(srcField)) {
						// Each entry's destfield is used as the property name on the error object;
						// entries with an empty source field are skipped, just as they were left
						// out of the select.
						errorData.set(entry.getString("destfield"), row.get(srcField));
					}
				}

				// 基础字段
				errorData.set("creator", RequestContext.get().getCurrUserId());
				errorData.set("createtime", DateUtils.getCurrentTime());

				returnMap.put(billId, errorData);
			}
		}

		// The left side is the scheme that was looked up, and the right side maps each bill id to
		// its new error object.
		return Pair.of(errorFieldMap, returnMap);
	}
}
