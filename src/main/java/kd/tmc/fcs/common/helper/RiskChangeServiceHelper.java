/*
 * Helpers for risk screening. queryLeftData finds "transfers back and forth" by loading the
 * configured forward fields of candidate bills and grouping them by payment amount, and by receipt
 * amount as well for same-bill configurations. A config's optional business-rule condition first
 * narrows the ids through ConditionFactory. RiskServiceHelper.filterOppUnits then removes internal
 * transactions, upward transfers and allocations before grouping. loadRiskParamValue reads one
 * risk parameter value by number.
 */
package kd.tmc.fcs.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.dao.TradeInterChangeConfig;

public class RiskChangeServiceHelper {

    public static final String CACHE_KEY = "tmc.fcs.TradeInterChangeService";
    /**
     * Evaluates to "tmc.fcs.TradeInterChangeService.Time".
     */
    public static final String CACHE_TIME_KEY = CACHE_KEY + ".Time";
    private static final Log logger = LogFactory.getLog(RiskChangeServiceHelper.class);

    /**
     * 划来划去：按配置查询正向数据，并按收付金额分组
     */
    static Map<Object, List<DynamicObject>> queryLeftData(List<Long> billIdList,DynamicObject riskItemConfig) {
        List<TradeInterChangeConfig> configList  = TradeInterChangeConfig.loadFromDynamicObject(riskItemConfig);
        //筛查划来划去异常
        ConditionFactory factory = new ConditionFactory();
        // Configs whose condition matches no id are skipped. Once a config reaches the query, the
        // method returns its grouping or null, so later configs are not tried.
        for (TradeInterChangeConfig config : configList) {
            // Without a filter condition every passed id stays a candidate.
            Set<Long> matchIds = new HashSet<>(billIdList);
            String filterCondition = config.getFilterCondition();
            if (EmptyUtil.isNoEmpty(filterCondition)) {
                //应用场景过滤
                CRCondition conditionObj = SerializationUtils.fromJsonString(filterCondition, CRCondition.class);
                // 构建业务规则条件、校验数据
                factory.init(conditionObj, config.getBillNumber());
                // A fresh copy of the ids is passed in, so billIdList itself is left untouched.
                matchIds = factory.runCondition(new HashSet<>(billIdList));
                if (EmptyUtil.isEmpty(matchIds)) {
                    continue;
                }
            }
            long startTime = System.currentTimeMillis();
            // id and billno are always queried along with the configured forward fields.
            String forwardProp = "id,billno," + String.join(",", config.getForwardField());
            DynamicObjectCollection forwardDatas = QueryServiceHelper.query(config.getBillNumber(), forwardProp, new QFilter("id", QCP.in, matchIds).toArray());
            logger.info("筛查划来划去正向耗时(ms):{}", (System.currentTimeMillis() - startTime));
            // 剔除内部往来、上划下拨、调拨处理
            List<DynamicObject> forwardDataList = RiskServiceHelper.filterOppUnits(new ArrayList<>(forwardDatas), config.getForwardRecAccount());
            if (EmptyUtil.isEmpty(forwardDataList)) {
                logger.info("筛查划来划去:剔除内部往来、上划下拨、调拨处理");
                // An empty result after filtering ends the whole call with null, not just this
                // config.
                return null;
            }
            // Rows whose pay amount is empty or zero are dropped, and the rest are grouped by the
            // raw field value. Example: pay amounts 100, 100 and 0 give one group keyed 100
            // holding two rows.
            Map<Object, List<DynamicObject>> collectPay = forwardDataList.stream().filter(o -> EmptyUtil.isNoEmpty(o.get(config.getPayAmount())) && new BigDecimal(String.valueOf(o.get(config.getPayAmount()))).compareTo(BigDecimal.ZERO) != 0).collect(Collectors.groupingBy(s -> s.get(config.getPayAmount()), Collectors.toList()));
            if (config.isSameBill()) {
                Map<Object, List<DynamicObject>> collectRec = forwardDataList.stream().filter(o -> EmptyUtil.isNoEmpty(o.get(config.getRecAmount())) && new BigDecimal(String.valueOf(o.get(config.getRecAmount()))).compareTo(BigDecimal.ZERO) != 0).collect(Collectors.groupingBy(s -> s.get(config.getRecAmount()), Collectors.toList()));
                // Receipt groups are merged into the payment groups, so a payment and a receipt of
                // equal amount land in the same group.
                mergeMap(collectPay, collectRec);
            }
            return collectPay;
        }
        return null;
    }

    /**
     * Changes payMap in place: lists under a shared key are appended to, and a key missing from
     * payMap gets recMap's own list object.
     */
    private static void mergeMap(Map<Object, List<DynamicObject>> payMap, Map<Object, List<DynamicObject>> recMap) {

        for (Map.Entry<Object, List<DynamicObject>> entry : recMap.entrySet()) {
            Object key = entry.getKey();
            List<DynamicObject> value = entry.getValue();

            if (payMap.containsKey(key)) {
                // 如果 payMap 中已经有相同的 key，则合并值
                List<DynamicObject> existingValues = payMap.get(key);
                existingValues.addAll(value);
            } else {
                // 如果 payMap 中没有相同的 key，则添加到 payMap 中
                payMap.put(key, value);
            }
        }
    }

    public static String loadRiskParamValue(String number) {
        DynamicObject riskParam = TmcDataServiceHelper.loadSingleFromCache("fcs_riskparam", "number,paramvalue", new QFilter[]{new QFilter("number", QCP.equals, number)});
        // Returns null when no risk parameter row has that number.
        return EmptyUtil.isNoEmpty(riskParam) ? riskParam.getString("paramvalue") : null;
    }
}
