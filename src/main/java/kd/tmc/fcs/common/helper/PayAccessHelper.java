/*
 * Static helpers for pay-access control. They read a bill's link ("_lk") entity data to tell
 * whether it was pushed from a source bill, and they look up enabled rows in the pay-access
 * configuration, black and white list, setting, parameter and record entities. getBotpInfo walks
 * the bill's metadata and hands each header or entry row to setCommonMapInfo. That method fills
 * one result map, one link-row list and one record map, all shared for that bill. The switch
 * methods (full-link, API pass, async) each reload the single enabled setting row through
 * getPayAccessNode and read one flag, so the class holds no state of its own.
 */
package kd.tmc.fcs.common.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

import org.apache.commons.lang3.tuple.Pair;

public class PayAccessHelper  {
    /**
     * Results are keyed by each bill's primary key, so a later bill with the same key replaces the
     * earlier entry; an empty array gives an empty map.
     */
    public static Map<Object, Object> getBotpInfos(DynamicObject[] bills) {
        Map<Object, Object> botpInfoMap = new HashMap<>(16);
        for (DynamicObject bill : bills) {
            Map<String, Object> map = getBotpInfo(bill);
            botpInfoMap.put(bill.getPkValue(), map);
        }
        return botpInfoMap;
    }

    /**
     * The result holds "lkList" and "isBotp". When lkList is non-empty it also holds "lkinfo": the
     * link rows under each link property name, plus "entryName" and "srcEntityNumber" when they
     * could be found.
     */
    public static Map<String, Object> getBotpInfo(DynamicObject bill) {
        Map<String, Object> map = new HashMap<>();
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(bill.getDynamicObjectType().getName());
        Map<String, EntityType> allEntities = mainType.getAllEntities();
        // Matching is by substring, so any entity key containing "_lk" anywhere is treated as a
        // link entity.
        List<String> lkList = allEntities.keySet().stream().filter(s -> s.contains("_lk")).collect(Collectors.toList());
        map.put("lkList", lkList);
        map.put("isBotp", false);
        List<DynamicObject> list = new ArrayList<>();
        Map<String, Object> recordMap = new HashMap<>(16);
        if (EmptyUtil.isNoEmpty(lkList)) {
            for (String linkProp : lkList) {
                // 判断是表头还是分录的关联关系
                if (linkProp.equals("billhead_lk")) {
                    // Header links are read from the bill itself with a null entry name, so no
                    // "entryName" is recorded for them.
                    setCommonMapInfo(map, bill, linkProp, list, recordMap, null);
                } else {
                    // For an entry link, the parent of the link entity names the entry collection
                    // on the bill; only the first match is used.
                    List<String> collect = mainType.getAllEntities().entrySet()
                            .stream()
                            .filter(s -> s.getKey().equals(linkProp))
                            .map(entry -> entry.getValue().getParent().getName())
                            .collect(Collectors.toList());
                    if (EmptyUtil.isNoEmpty(collect)) {
                        DynamicObjectType dynamicObjectType = bill.getDynamicObjectType();
                        // Skipped when the loaded bill's type does not carry that entry property,
                        // so the collection is never read from a missing field.
                        if (dynamicObjectType.getProperties().containsKey(collect.get(0))) {
                            DynamicObjectCollection entryDatas = bill.getDynamicObjectCollection(collect.get(0));
                            for (DynamicObject entryData : entryDatas) {
                                setCommonMapInfo(map, entryData, linkProp, list, recordMap, collect.get(0));
                            }
                        }
                    }
                }
            }
            map.put("lkinfo", recordMap);
        }
        return map;
    }

    /**
     * The list and recordMap are shared across every call for one bill, so rows from all link
     * properties build up in the same list, and each linkProp key in recordMap points at that same
     * list object. Later calls overwrite "entryName" and "srcEntityNumber".
     */
    private static void setCommonMapInfo(Map<String, Object> map, DynamicObject bill, String linkProp, List<DynamicObject> list, Map<String, Object> recordMap, String entryName) {
        if (bill.getDynamicObjectType().getProperties().containsKey(linkProp)) {
            DynamicObjectCollection lk = bill.getDynamicObjectCollection(linkProp);
            if (lk.size() > 0) {
                if (entryName != null) {
                    recordMap.put("entryName", entryName);
                }
                // Any non-empty link collection sets this to true, and nothing here resets it to
                // false.
                map.put("isBotp", true);
                list.addAll(lk);
                // The stable-id field is checked on the first row in the shared list, which comes
                // from the first non-empty link collection seen for this bill.
                if( list.get(0).getDynamicObjectType().getProperties().containsKey(linkProp + "_stableid") ){
                    Long stableId =  list.get(0).getLong(linkProp + "_stableid");
                    // The stable id is resolved through the table definition to the number of the
                    // source entity.
                    String srcEntityNumber = EntityMetadataCache.loadTableDefine(stableId).getEntityNumber();
                    recordMap.put("srcEntityNumber", srcEntityNumber);
                }
                recordMap.put(linkProp, list);
            }
        }
    }

    /**
     * True when an enabled blacklist row exists for that target entity number.
     */
    public static boolean isInBlackList(String destEntity) {
        return EmptyUtil.isNoEmpty(getBlackListByEntity(destEntity));
    }

    public static DynamicObject getBlackListByEntity(String destEntity) {
        QFilter qFilter = new QFilter("destentity.number", QCP.equals, destEntity);
        qFilter.and("enable", QCP.equals, "1");
        return  TmcDataServiceHelper.loadSingleFromCache("fcs_payaccess_blacklist", qFilter.toArray());
    }

    public static boolean isInWhiteList(Object pkValue) {
        return EmptyUtil.isNoEmpty(getWhiteList(pkValue));
    }

    /**
     * White-list rows are matched on the pay-access configuration id held in "payaccess", not on
     * an entity number.
     */
    public static DynamicObject getWhiteList(Object pkValue) {
        QFilter qFilter = new QFilter("payaccess", QCP.equals, pkValue);
        qFilter.and("enable", QCP.equals, "1");
        return  TmcDataServiceHelper.loadSingleFromCache("fcs_repeatctrl_whitelist", qFilter.toArray());
    }

    /**
     * queryEntity names which list entity to read, so one query serves both the black and the
     * white list.
     */
    public static Map<Object, DynamicObject> queryWhiteOrBlackListByEntity(Set<String> entrySet, String queryEntity) {
        QFilter qFilter = new QFilter("destentity.number", QCP.in, entrySet);
        qFilter.and("enable", QCP.equals, "1");
        return  TmcDataServiceHelper.loadFromCache(queryEntity, qFilter.toArray());
    }

    public static boolean isFullNodeCtrl(){
        DynamicObject ctrlNode = getPayAccessNode();
        // With no enabled setting row the switch reads as off.
        if(ctrlNode != null){
            return ctrlNode.getBoolean("isfulllink");
        }
        return false;
    }

    public static boolean isApiPass(){
        DynamicObject ctrlNode = getPayAccessNode();
        if(ctrlNode != null){
            return ctrlNode.getBoolean("apipass");
        }
        return false;
    }

    public static boolean isAsync(){
        DynamicObject ctrlNode = getPayAccessNode();
        if(ctrlNode!=null) {
            return ctrlNode.getBoolean("async");
        }
        return false;
    }

    public static boolean isAsyncValid(){
        DynamicObject ctrlNode = getPayAccessNode();
        if(ctrlNode != null){
            boolean isFullLink = ctrlNode.getBoolean("isfulllink");
            boolean isAsync = ctrlNode.getBoolean("async");
            // False only when full-link control is on and async is off, or when no setting row
            // exists. Example: isfulllink=true and async=false gives false; isfulllink=false gives
            // true whatever async is.
            return !isFullLink || (isFullLink && isAsync);
        }
        return false;
    }

    public static DynamicObject getPayAccessNode(){
        QFilter qFilter = new QFilter("enable", QCP.equals, "1");
        return TmcDataServiceHelper.loadSingleFromCache("fcs_payaccess_set", qFilter.toArray());
    }

    /**
     * Matches enabled configurations whose source or target entity is in entrySet.
     */
    public static Map<Object, DynamicObject> getPayAccessInfo(Set<String> entrySet, Set<Object> idSet) {
        QFilter qFilter = new QFilter("destentity.number", QCP.in, entrySet);
        qFilter.or("srcentity.number",QCP.in,entrySet);
        qFilter.and("enable", QCP.equals, "1");
        // The id exclusion is added only when idSet has entries.
        if(idSet.size()>0) {
            qFilter.and("id", QCP.not_in, idSet);
        }
        return TmcDataServiceHelper.loadFromCache("fcs_payaccess", "id,srcentity,destentity,operate", qFilter.toArray());
    }

    /**
     * Left: records grouped by target bill primary key, taken from each bill's "id". Right: the
     * source bill pks of all records in record order, duplicates kept.
     */
    public static Pair<Map<Long, List<DynamicObject>>,List<String>> getPayAccessRecordByDestBills(DynamicObject[] bills){
        Set<Long> idSet = Arrays.stream(bills).map(v -> v.getLong("id")).collect(Collectors.toSet());
        DynamicObject[] payRecords = getPayAccessRecord(idSet);
        Map<Long,List<DynamicObject>> collect = Arrays.stream(payRecords).collect(Collectors.groupingBy(v -> v.getLong("destbillpkid")));
        List<String> srcPkIdList = Arrays.stream(payRecords).map(s -> s.getString("srcbillpkid")).collect(Collectors.toList());
        return Pair.of(collect,srcPkIdList);
    }

    public static DynamicObject[] getPayAccessRecord(Set<Long> pks){
        QFilter qFilter = new QFilter("destbillpkid", "in", pks);
        String selectProp = "id,srcentity,srcentryprop,srcbillpkid,srcbillid,srcidprop,destentity,destentryprop,destbillpkid,destbillid,destidprop," +
                "isrepeatresult,isexcessresult,newway,batchno,fulllinkid,success";
        // This read bypasses the cache, unlike the configuration lookups.
        return TmcDataServiceHelper.load("fcs_payaccess_record", selectProp, qFilter.toArray());
    }

    public static DynamicObject getPayAccessRecord(Long pk){
        QFilter qFilter = new QFilter("destbillpkid", QCP.equals, pk);
        // Only the id is selected, and a single row comes back even when one target bill has
        // several records.
        return  QueryServiceHelper.queryOne("fcs_payaccess_record", "id", qFilter.toArray());
    }

    /**
     * Single-target variant: no source-entity match and no id exclusion.
     */
    public static Map<Object, DynamicObject> getPayAccessInfo(String entryNumber) {
        QFilter qFilter = new QFilter("destentity.number", QCP.equals, entryNumber);
        qFilter.and("enable", QCP.equals, "1");
        return TmcDataServiceHelper.loadFromCache("fcs_payaccess", "id,srcentity,destentity,operate", qFilter.toArray());
    }

    public static DynamicObject getMainEntityInfo(String entryNumber){
        QFilter filter = new QFilter("number", QCP.equals, entryNumber);
        return TmcDataServiceHelper.loadSingleFromCache("bos_billmainentity", filter.toArray());
    }

    // request key
    public static String getRedisKey(){
        // Each request gets its own key, made from its request id with ".src.entity" appended.
        String requestId = RequestContext.get().getRequestId();
        return requestId + ".src.entity";
    }

    public static String getPayaccessNewParam(){
        QFilter qFilter = new QFilter("number", QCP.equals, "NEW_PARAM");
        DynamicObject newParam = TmcDataServiceHelper.loadSingleFromCache("fcs_payaccess_newparam", "param",qFilter.toArray());
        // getString is called on the result directly, so the NEW_PARAM row must exist.
        return newParam.getString("param");
    }

}
