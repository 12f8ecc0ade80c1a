/*
 * Runs a risk-screening proposal over business bill IDs and stores the bills it judges suspect.
 * invokeProposal narrows the IDs in stages: the start condition, existing expert verdicts, feature
 * culling and intra-organization bills. It then sends each enabled screening item to a per-tenant
 * thread pool, and each item splits its bills into batches for the remote RiskRpcService on the
 * handle or batch pool. Results are attached per item type to the bill objects, scene culling
 * runs, and the suspect bills replace old suspect rows under a lock per bill type. A RiskLogInfo
 * bound through RiskLogHelper is cloned and re-bound inside every worker task, so each thread logs
 * its own screen index and batch.
 */
package kd.tmc.fcs.common.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.botp.CRCondition;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.tmc.bizrule.fcs.IRiskSceneCullingService;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.risk.RiskItemResult;
import kd.tmc.fbp.common.risk.RiskRpcResp;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.RiskExecTypeEnum;
import kd.tmc.fcs.common.enums.RiskResultEnum;
import kd.tmc.fcs.common.enums.ScreenItemEnum;
import kd.tmc.fcs.common.model.RiskLogInfo;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 风控筛查服务平台
 */
public class RiskServiceHelper {

    private static final Log logger = LogFactory.getLog(RiskServiceHelper.class);

    /**
     * 自动计算线程
     */
    private static final ThreadPool BATCH_POOL = ThreadPools.newFixedThreadPool("RiskServiceHelper_Auto_BATCH", 8, TmcAppEnum.FCS.getValue());
    /**
     * 处理筛查线程
     */
    private static final ThreadPool HANDLE_POOL = ThreadPools.newFixedThreadPool("RiskServiceHelper_Handle_BATCH", 8, TmcAppEnum.FCS.getValue());

    /**
     * Runs the scheduled proposal runs submitted by asyncExecProposal, one whole invokeProposal
     * call per task, so at most two of them execute in this pool at once.
     */
    private static final ThreadPool ASYNC_POOL = ThreadPools.newFixedThreadPool("RiskRpcService_ASYNC", 2, TmcAppEnum.FCS.getValue());
    /**
     * Wait passed to DLock.tryLock in syncBillErrorData; if the lock is not obtained within it,
     * nothing is deleted or saved for that run.
     */
    private static final int TRY_LOCK_TIME = 60000;

    /**
     * One item-level pool per tenant ID, filled lazily by getThreadPool; it is a plain HashMap, so
     * every read and write happens inside synchronized on the map, and entries are never removed
     * in this class.
     */
    private static final Map<String, ThreadPool> EXECUTOR_MAP = new HashMap<>();

    /**
     * Holding the map lock across the parameter query means two first calls for the same tenant
     * cannot both create a pool; the second sees the entry the first put.
     */
    private static ThreadPool getThreadPool(){
        synchronized (EXECUTOR_MAP){
            String tenantId = RequestContext.get().getTenantId();
            ThreadPool threadPool = EXECUTOR_MAP.get(tenantId);
            if (threadPool == null){
                int size = 2;
                try {
                    // Size defaults to 2: it stays 2 when no RiskItemPoolSize row exists, and also
                    // when paramvalue is not an integer, e.g. "abc", because parseInt throws and
                    // the catch only logs. The value is read once per tenant and an existing pool
                    // is not rebuilt if the parameter changes.
                    DynamicObjectCollection col = QueryServiceHelper.query("fcs_riskparam", "number,paramvalue", new QFilter[]{
                            new QFilter("number","=","RiskItemPoolSize")
                    });
                    if (EmptyUtil.isNoEmpty(col)){
                        size = Integer.parseInt(col.get(0).getString("paramvalue"));
                    }
                }catch (Exception ex){
                    logger.error("fcs_riskparam:RiskItemPoolSize->error value");
                }
                // The tenant ID in the pool name keeps each tenant's worker threads apart in
                // thread dumps and logs.
                threadPool = ThreadPools.newFixedThreadPool("RiskServiceHelper_" + tenantId, size, TmcAppEnum.FCS.getValue());
                EXECUTOR_MAP.put(tenantId,threadPool);
            }
            return threadPool;
        }

    }
    /**
     * 获取风险筛查服务器地址
     *
     * @return 服务器地址
     */
    public static String getRiskServerPath() {
        // Only the record numbered DEFAULT is consulted; a blank pyserver value is rejected with a
        // KDException carrying error code "pyserver" instead of returning an empty path.
        DynamicObject defaultConfig = TmcDataServiceHelper.loadSingleFromCache("fcs_riskconfig", "pyserver",
                new QFilter("number", QCP.equals, "DEFAULT").toArray());
        String serverPath = defaultConfig.getString("pyserver");
        if (EmptyUtil.isBlank(serverPath)) {
            ErrorCode ec = new ErrorCode("pyserver",ResManager.loadKDString("语义识别的python服务器地址没有配置为空。","RiskServiceHelper_0","tmc-fcs-common"));
            throw new KDException(ec);
        }
        return serverPath;
    }

    /**
     * 执行方案
     *
     * @param billIdList  业务单据ID
     * @param proposal    方案
     * @param isHandle 是否处理
     * @return 筛查结果
     */
    public static Map<Long, DynamicObject> invokeProposal(List<Long> billIdList, DynamicObject proposal,
                                                          Boolean isHandle) {
        // The bill type is the number of the proposal's bill entity; it scopes every fcs_errordata
        // query and delete below and names the distributed lock in syncBillErrorData.
        String billType = proposal.getDynamicObject("billentity").getString("number");
        logger.info("开始筛查单据【{}】条数：{}", billType, billIdList.size());
        // Starting from an immutable empty map means every early return, and any failure before
        // genErrorData, hands the caller an empty result.
        Map<Long, DynamicObject> billMap = Collections.emptyMap();
        // isHandle is unboxed here, so a null argument throws before any risk log is started; true
        // selects the handle pool, false the automatic batch pool.
        String execType = isHandle ? RiskExecTypeEnum.HANDLE.getValue() : RiskExecTypeEnum.AUTO.getValue();
        RiskLogHelper logHelper = RiskLogHelper.getInstance();
        // The log is started outside the try, so a failure in startRiskLog reaches the caller
        // instead of being recorded by errorRiskLog.
        Long riskLogId = logHelper.startRiskLog(proposal.getLong("id"), execType, billType, billIdList);
        RiskLogInfo logInfo = new RiskLogInfo();
        logInfo.setScreenId(proposal.getLong("id"));
        logInfo.setRiskLogId(riskLogId);
        logInfo.setBillType(billType);
        logInfo.setBillCount(billIdList.size());
        // Copy of the original IDs taken before billIdList is narrowed; every clean-up and the
        // final sync use it, so old suspect rows are deleted even for bills filtered out later.
        // Example: 10 bills passed, 3 meet the start condition, suspect rows for all 10 are
        // cleared.
        final Set<Long> allBillIds = new HashSet<>(billIdList);
        try {
            // Binds logInfo to this thread; the finally block unbinds it on every path, including
            // the early returns.
            logHelper.setRiskLog(logInfo);
            long startTime = System.currentTimeMillis();

            //筛查方案启动条件
            String startCondition = proposal.getString("condition_tag");
            // The condition is a JSON-serialized CRCondition evaluated by ConditionFactory against
            // the bill type; only the IDs it returns continue.
            if (EmptyUtil.isNotBlank(startCondition)) {
                ConditionFactory factory = new ConditionFactory();
                CRCondition conditionObj = SerializationUtils.fromJsonString(startCondition, CRCondition.class);
                factory.init(conditionObj, billType);
                Set<Long> matchIds = factory.runCondition(new HashSet<>(billIdList));
                // No bill passes the start condition, so old suspect rows are cleared for every
                // original bill and nothing is screened.
                if (EmptyUtil.isEmpty(matchIds)) {
                    logger.info("筛查方案【{}】无数据满足启动条件", billType);
                    logHelper.noBillLog(ResManager.loadKDString("无数据满足启动条件。", "RiskServiceHelper_1", "tmc-fcs-common"));
                    cleanOldErrorData(allBillIds, billType);
                    return billMap;
                }
                // Logs the IDs that failed the condition, the original list minus the matches,
                // before billIdList is replaced. Example: [1,2,3] with matches {2} logs 1 and 3.
                logHelper.filterBillLog(ResManager.loadKDString("无数据满足启动条件。", "RiskServiceHelper_1", "tmc-fcs-common"),
                        CollectionUtils.subtract(billIdList, matchIds));
                // The new list is built from a set, so the caller's ordering is not kept from here
                // on.
                billIdList = new ArrayList<>(matchIds);
                logger.info("单据满足启动条件数据条数：{}", billIdList.size());
            }

            //去除有专家意见的单据
            List<Long> filterBillIds = filterSpec(billIdList, billType);
            // Every remaining bill already carries an expert verdict, so only the old suspect rows
            // are cleared.
            if (EmptyUtil.isEmpty(filterBillIds)) {
                logger.info("所有单据已经有专家意见");
                logHelper.noBillLog(ResManager.loadKDString("所有单据已经有专家意见。", "RiskServiceHelper_2", "tmc-fcs-common"));
                cleanOldErrorData(allBillIds, billType);
                return billMap;
            }
            logHelper.filterBillLog(ResManager.loadKDString("所有单据已经有专家意见。", "RiskServiceHelper_2", "tmc-fcs-common"),
                    CollectionUtils.subtract(billIdList, filterBillIds));
            billIdList = filterBillIds;

            //处理异常数据字段映射配置,根据条件获取数据
            Pair<DynamicObject, Map<Long, DynamicObject>> pair = ErrorFieldMapHelper.genErrorData(billType, billIdList);

            //前置特征剔除配置
            billMap = filterFeatureCulling(pair.getLeft(), pair.getRight());

            //过滤组织内部单据
            filterBillIds = getAllNonInnerBill(billMap.values());
            // The logged difference is taken against billIdList, so it includes bills dropped by
            // feature culling or absent from genErrorData's map, not only intra-organization
            // bills.
            logHelper.filterBillLog(ResManager.loadKDString("不满足条件。", "RiskServiceHelper_3", "tmc-fcs-common"),
                    CollectionUtils.subtract(billIdList, filterBillIds));
            //所有单据都是组织内部单据
            if (EmptyUtil.isEmpty(filterBillIds)) {
                logger.info("所有单据都是组织内部单据");
            } else {
                //执行方案筛查项
                execProposalEntry(proposal, filterBillIds, billMap, isHandle);
            }

            //前置场景剔除配置
            billMap = filterSceneCulling(pair.getLeft(), billMap);
            // Only bills whose result became suspect are saved; everything else is cleared from
            // storage for the original IDs.
            syncBillErrorData(billMap, billType, allBillIds);
            logHelper.finishRiskLog();
            logger.info("筛查完成(ms):{}", System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            // Failures are swallowed: the error goes to the risk log and the caller gets whatever
            // billMap held at that point, possibly partly screened.
            logger.error("process proposal error:", e);
            logHelper.errorRiskLog(ExceptionUtils.getExceptionStackTraceMessage(e));
        } finally {
            logHelper.removeRiskLog();
        }
        return billMap;
    }

    /**
     * 执行方案筛查项
     *
     * @param proposal 方案
     * @param nonInnerBill    筛查数据
     * @param billMap  异常数据
     * @param isHandle 处理筛查
     */
    private static void execProposalEntry(DynamicObject proposal, List<Long> nonInnerBill, Map<Long,
            DynamicObject> billMap, Boolean isHandle) throws Exception {

        // Flattens proposal entries into (type name, sub-entry) pairs and keeps enabled
        // sub-entries only. Example: entries with 3 and 2 sub-entries of which 4 are enabled give
        // 4 items.
        DynamicObjectCollection propList = proposal.getDynamicObjectCollection("entry");
        List<Tuple<String, DynamicObject>> itemConfList = propList.stream()
                .flatMap(t -> t.getDynamicObjectCollection("subentry").stream()
                        .map(w -> Tuple.create(t.getString("typename"), w)))
                .filter(t -> t.item2.getBoolean("subenable")).collect(Collectors.toList());

        if (EmptyUtil.isEmpty(itemConfList)) {
            logger.info("没有启用的筛查项");
            return;
        }

        //提交筛查项到线程池中
        List<Tuple<String, Future<List<RiskItemResult>>>> futureList = new ArrayList<>(10);
        // Captured on the calling thread, because worker threads need it both to rebuild the
        // request context and to log the trace ID.
        RequestContext rc = RequestContext.get();
        RiskLogInfo riskLogInfo = RiskLogHelper.getInstance().getRiskLogInfo();
        // The shared log info is mutated per item and then cloned, so each task keeps its own
        // screen index; cloning after the loop would leave every task seeing the last index.
        riskLogInfo.setScreenSize(itemConfList.size());
        for (int i = 0; i < itemConfList.size(); i++) {
            Tuple<String, DynamicObject> tuple = itemConfList.get(i);
            riskLogInfo.setScreenIndex(i);
            RiskLogInfo clone = riskLogInfo.clone();
            Future<List<RiskItemResult>> future = getThreadPool().submit(() ->
                    itemRun(nonInnerBill, tuple.item2, isHandle, rc, clone), rc);
            futureList.add(Tuple.create(tuple.item1, future));
        }

        //整理每个筛查项的执行结果
        Map<String, List<RiskItemResult>> itemResultMap = new HashMap<>(16);
        for (Tuple<String, Future<List<RiskItemResult>>> tuple : futureList) {
            // Futures are read in submission order and each get blocks; itemRun catches its own
            // exceptions and returns an empty list, so a failed item contributes nothing rather
            // than stopping the others.
            List<RiskItemResult> resultList = tuple.item2.get();
            if (!resultList.isEmpty()) {
                // Items sharing a type name are merged into one list, so each type produces at
                // most one result row per bill.
                List<RiskItemResult> res = itemResultMap.computeIfAbsent(tuple.item1, t -> new ArrayList<>(10));
                res.addAll(resultList);
            }
        }

        //整理筛查结果
        for (Map.Entry<String, List<RiskItemResult>> entry : itemResultMap.entrySet()) {
            setTypeScreenResult(billMap, entry.getKey(), entry.getValue(), proposal.getLong("id"));
        }
    }

    /**
     * 过滤掉有专家意见的单据
     *
     * @param billList 单据ID
     * @return 没有专家意见的单据
     */
    private static List<Long> filterSpec(List<Long> billList, String billType) {
        // Bills that already have an fcs_errordata row of this type marked normal or sham trade
        // carry an expert verdict and are skipped; the survivors keep their input order.
        QFilter[] filters = new QFilter[]{new QFilter("billid", QCP.in, billList),
                new QFilter("datatype", QCP.equals, billType),
                new QFilter("result", QCP.in, Arrays.asList(RiskResultEnum.NORMAL_TRADE.getValue(),
                        RiskResultEnum.SHAM_TRADE.getValue()))};
        Set<Long> normIds = QueryServiceHelper.query("fcs_errordata", "billid",
                filters).stream().map(t -> t.getLong("billid")).collect(Collectors.toSet());
        return billList.stream().filter(t -> !normIds.contains(t)).collect(Collectors.toList());
    }

    /**
     * 前置特征剔除配置
     *
     * @param errorFieldMap 异常数据字段映射
     * @param billMap       待筛查数据集
     * @return 筛查剩余业务单据
     */
    private static Map<Long, DynamicObject> filterFeatureCulling(DynamicObject errorFieldMap,
                                                                 Map<Long, DynamicObject> billMap) {
        // Feature culling runs only when the mapping's beforeculling flag is set and a
        // featureculling configuration is referenced.
        boolean isBeforeCulling = errorFieldMap.getBoolean("beforeculling");
        if (isBeforeCulling) {
            DynamicObject featureCulling = errorFieldMap.getDynamicObject("featureculling");
            if (EmptyUtil.isNoEmpty(featureCulling)) {
                //根据主键重新加载特征剔除配置
                featureCulling = TmcDataServiceHelper.loadSingleFromCache(featureCulling.getPkValue(),"fcs_riskfeature_culling");
                logger.info("执行异常数据特征剔除配置:执行前{}条", billMap.size());
                long startTime = System.currentTimeMillis();
                DynamicObjectCollection entrys = featureCulling.getDynamicObjectCollection("entry");
                Set<Long> cullings;
                for (DynamicObject entry : entrys) {
                    String destField = entry.getString("destfield");
                    String feature = entry.getString("feature_tag");
                    try {
                        // feature_tag is a ";"-separated list and a bill is culled when its
                        // destfield value contains any token; e.g. "loan;fee" culls a value "fee
                        // paid". An empty token, as in "a;;b", is contained in every string.
                        Set<String> featureSet = Arrays.stream(feature.split(";")).collect(Collectors.toSet());
                        // IDs are collected first and removed afterwards, so the map is not
                        // modified while its values are streamed. A null tag or a null field value
                        // throws inside the try, which skips that whole entry while later entries
                        // still run.
                        cullings = billMap.values().stream().filter(s -> featureSet.stream()
                                        .anyMatch(a -> s.getString(destField).contains(a)))
                                .map(o -> o.getLong("billid")).collect(Collectors.toSet());

                        for (Long culling : cullings) {
                            // Removal mutates the caller's map, so that map must be modifiable.
                            billMap.remove(culling);
                        }
                    } catch (Exception e) {
                        logger.error("执行异常数据特征剔除配置异常：", e);
                    }
                }
                logger.info("执行异常数据特征剔除配置:执行后{}条", billMap.size());
                logger.info("执行异常数据特征剔除配置:耗时{}ms", System.currentTimeMillis() - startTime);
            }
        }
        return billMap;
    }

    /**
     * 前置场景剔除配置
     *
     * @param errorFieldMap 异常数据字段映射
     * @param billMap       待筛查数据集
     * @return 筛查剩余业务单据
     */
    private static Map<Long, DynamicObject> filterSceneCulling(DynamicObject errorFieldMap,
                                                               Map<Long, DynamicObject> billMap) {
        boolean isBeforeCulling = errorFieldMap.getBoolean("beforeculling");
        if (isBeforeCulling) {
            // Scene culling classes are listed as basedata rows whose classname is instantiated by
            // reflection through its no-argument constructor.
            DynamicObjectCollection sceneCulling = errorFieldMap.getDynamicObjectCollection("sceneculling");
            if (EmptyUtil.isNoEmpty(sceneCulling)) {
                logger.info("执行异常数据场景剔除配置:执行前{}条", billMap.size());
                long startTime = System.currentTimeMillis();
                List<String> classNames = sceneCulling.stream().map(s -> s.getDynamicObject("fbasedataid")
                        .getString("classname")).collect(Collectors.toList());
                for (String className : classNames) {
                    try {
                        IRiskSceneCullingService service = (IRiskSceneCullingService) Class.forName(className).newInstance();
                        // Each service receives the map returned by the previous one, so the
                        // services act as a chain in configuration order.
                        billMap = service.execute(billMap);
                    } catch (Exception e) {
                        // A class that fails to load, cast or run is skipped with only its name
                        // logged, and the map from the previous step carries on.
                        logger.error("执行异常数据场景剔除配置异常：{}", className);
                    }
                }
                logger.info("执行异常数据场景剔除配置:执行后{}条", billMap.size());
                logger.info("执行异常数据场景剔除配置:耗时{}ms", System.currentTimeMillis() - startTime);
            }
        }
        return billMap;
    }

    /**
     * 获取非组织内部单据
     *
     * @param errorDataList 异常数据
     * @return 非组织内部单据ID
     */
    private static List<Long> getAllNonInnerBill(Collection<DynamicObject> errorDataList) {
        // A bill is kept only if its company is set, that organization's name is found, and its
        // counterparty differs from that name. Example: company named "A Co" with counterparty "A
        // Co" is dropped as internal, "B Co" is kept; bills with no company are dropped too.
        Set<Long> companyIds = errorDataList.stream().map(s -> s.getLong("company")).collect(Collectors.toSet());
        Map<Object, String> orgNames = TmcDataServiceHelper.loadFromCache("bos_org", "name",
                new QFilter("id", QCP.in, companyIds).toArray()).entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, t -> t.getValue().getString("name")));
        return errorDataList.stream().filter(t -> EmptyUtil.isNoEmpty(t.get("company")) &&
                (EmptyUtil.isNoEmpty(orgNames.get(t.get("company"))) && !orgNames.get(t.get("company"))
                        .equals(t.getString("counterparty"))))
                .map(t -> t.getLong("billid")).collect(Collectors.toList());
    }

    /**
     * 单个筛查项执行筛查
     *
     * @param billIdList 单据ID
     * @param itemConfig 筛查项
     * @param isHandle 处理筛查
     * @param rc 当前环境
     * @return 单个筛查项筛查结果
     */
    private static List<RiskItemResult> itemRun(List<Long> billIdList, DynamicObject itemConfig, Boolean isHandle,
                                                RequestContext rc,RiskLogInfo riskLogInfo) {
        // Pre-set to an empty list so any failure below still returns a usable result.
        List<RiskItemResult> itemResultList = new ArrayList<>(10);
        String checkDiaName = ScreenItemEnum.getName(itemConfig.getString("screenitem"));
        long startTime = System.currentTimeMillis();
        try {
            String errorDesc = itemConfig.getString("errordesc");
            String controlModel = itemConfig.getString("controlmodel");
            String screenItem = itemConfig.getString("screenitem");

            // The clone passed in is completed with this item and bound to the worker thread, so
            // batch logging in invokeItem attaches to the right item; finally unbinds it because
            // pool threads are reused.
            riskLogInfo.setScreenItem(screenItem);
            RiskLogHelper.getInstance().setRiskLog(riskLogInfo);

            logger.info("[{}]->开始筛查【{}】，数据条数【{}】", rc.getTraceId(), checkDiaName, billIdList.size());
            itemResultList = invokeItem(billIdList, itemConfig, isHandle, rc);
            // Item-level settings are stamped on each result so setTypeScreenResult can copy them
            // into the sub-entry rows per bill.
            itemResultList.forEach(t -> {
                t.setErrorDesc(errorDesc);
                t.setControlModel(controlModel);
                t.setScreenItem(screenItem);
            });

            logger.info("[{}]->筛查项【{}}】完成，花费(ms)：{}", rc.getTraceId(), checkDiaName, System.currentTimeMillis() - startTime);
        } catch (Exception e) {
            logger.error("[{}]->筛查项【{}}】异常，花费(ms)：{}", rc.getTraceId(), checkDiaName, System.currentTimeMillis() - startTime);
            logger.error(e);
        } finally {
            RiskLogHelper.getInstance().removeRiskLog();
        }
        return itemResultList;
    }

    /**
     * 整理筛查项筛查结果
     *
     * @param billMap        全部业务单据
     * @param typeName       方案子项名称
     * @param typeResultList 筛查项的筛查结果集合
     */
    private static void setTypeScreenResult(Map<Long, DynamicObject> billMap, String typeName,
                                            List<RiskItemResult> typeResultList, Long proposalId) {
        // Results are grouped per bill; results for IDs not present in billMap are ignored by the
        // loop below.
        Map<Long, List<RiskItemResult>> billResultMap = typeResultList.stream()
                .collect(Collectors.groupingBy(RiskItemResult::getBillId));

        for (Map.Entry<Long, DynamicObject> entry : billMap.entrySet()) {
            Long billId = entry.getKey();
            List<RiskItemResult> resultList = billResultMap.get(billId);
            if (EmptyUtil.isNoEmpty(resultList)) {
                boolean isSuspect = false;
                DynamicObject result = entry.getValue();
                DynamicObjectCollection typeList = result.getDynamicObjectCollection("entry");
                // One type row is added per bill per call, and a bill with no results for this
                // type gets no row.
                DynamicObject typeResult = typeList.addNew();
                typeResult.set("typename", typeName);
                result.set("riskscreening", proposalId);
                DynamicObjectCollection subItemList = typeResult.getDynamicObjectCollection("subentry");
                for (RiskItemResult res : resultList) {
                    DynamicObject item = subItemList.addNew();
                    item.set("errordesc", res.getErrorDesc());
                    String detail = res.getErrorDescDetail();
                    //超过2000字符的原因说明截取前1995个字符，并以"..."结尾
                    detail = null != detail && detail.length() > 2000 ? detail.substring(0, 1995) + "..." : detail;
                    item.set("errordescdetail", detail);
                    // Rows with a blank detail are still written but do not make the bill suspect;
                    // one non-blank detail is enough.
                    if (!isSuspect && EmptyUtil.isNotBlank(detail)) {
                        isSuspect = true;
                    }
                    item.set("controlmodel", res.getControlModel());
                    item.set("screenitem", res.getScreenItem());
                }
                // The bill number is filled from the first result only when the error-data object
                // has none.
                if (EmptyUtil.isBlank(result.getString("billno"))) {
                    result.set("billno", resultList.get(0).getBillNo());
                }
                //有原因说明的单据标记为疑似虚假交易
                if (isSuspect) {
                    result.set("result", RiskResultEnum.SUSPECT_TRADE.getValue());
                }
            }
        }
    }

    /**
     * 同步异常数据入库
     *
     * @param billMap  异常单据
     * @param billType 单据类型
     */
    private static void syncBillErrorData(Map<Long, DynamicObject> billMap, String billType, Set<Long> allBillIds) {
        // Only suspect bills are persisted; bills that were screened and found clean are just not
        // saved.
        DynamicObject[] suspectArr = billMap.values().stream().filter(t ->
                        RiskResultEnum.SUSPECT_TRADE.getValue().equals(t.getString("result")))
                .toArray(DynamicObject[]::new);
        // The lock path is per bill type, so concurrent runs on the same type cannot interleave
        // their delete and save; try-with-resources releases it.
        try (DLock lock = DLock.create("/tmc/fcs/errorData/" + billType).fastMode()) {
            if (lock.tryLock(TRY_LOCK_TIME)) {
                // Old suspect rows for all original bills are deleted before the new ones are
                // saved, so a bill no longer suspect loses its earlier row.
                cleanOldErrorData(allBillIds, billType);
                if (suspectArr.length > 0) {
                    TmcDataServiceHelper.save(suspectArr);
                }
                logger.info("单据【{}】条，疑似虚假交易【{}】条", billMap.size(), suspectArr.length);
            } else {
                // Without the lock neither the delete nor the save happens, so the stored rows
                // stay as they were before this run.
                logger.error("筛查入库获取锁失败");
            }
        }
    }

    /**
     * 清理老的筛查缓存数据
     *
     * @param billIds 单据IDs
     * @param billType 单据类型
     */
    private static void cleanOldErrorData(Set<Long> billIds, String billType){
        // Only SUSPECT_TRADE rows are deleted; normal and sham verdicts, which filterSpec relies
        // on, are preserved.
        DeleteServiceHelper.delete("fcs_errordata", new QFilter[]{
                new QFilter("billid", QCP.in, billIds),
                new QFilter("datatype", QCP.equals, billType),
                new QFilter("result", QCP.equals, RiskResultEnum.SUSPECT_TRADE.getValue())
        });
    }

    /**
     * 交易往来筛查项按分组汇总筛查，其他筛查项分批筛查
     *
     * @param billIdList 集合
     * @param itemConfig  筛查项详细配置
     * @param isHandle    是否处理筛查
     * @param rc          当前环境
     * @return 单个筛查项的筛查结果
     */
    private static List<RiskItemResult> invokeItem(List<Long> billIdList, DynamicObject itemConfig,
                                                   Boolean isHandle, RequestContext rc) throws Exception {
        // screensetting holds the ID of the fcs_riskdiagitem detail configuration; if it cannot be
        // loaded the item yields no results.
        long detailId = itemConfig.getLong("screensetting");
        String screenItem = itemConfig.getString("screenitem");
        List<RiskItemResult> resultList = new ArrayList<>(10);
        DynamicObject detailConfig = TmcDataServiceHelper.loadSingleFromCache(detailId, "fcs_riskdiagitem");
        if (EmptyUtil.isEmpty(detailConfig)) {
            logger.warn("[{}]->筛查项【{}】详情配置为空", rc.getTraceId(), ScreenItemEnum.getName(screenItem));
            return resultList;
        }
        // Trade-interchange bills are screened in related groups so a group's bills reach the
        // remote service together; other items are batched by plain ID.
        if (ScreenItemEnum.TRADE_INTERCHANGE.getValue().equals(screenItem)) {
            resultList = invokeRiskDetailItemTotal(billIdList, detailConfig, isHandle, rc);
        } else {
            resultList = invokeRiskDetailItem(billIdList, detailConfig, isHandle,rc);
        }
        return resultList;
    }

    /**
     * 风险筛查
     * @param billIdList 单据ID
     * @param detailConfig 详细配置
     * @param isHandle     处理
     * @param rc           环境
     * @return 筛查结果
     */
    private static List<RiskItemResult> invokeRiskDetailItem(List<Long> billIdList, DynamicObject detailConfig,
                                                             Boolean isHandle,RequestContext rc)throws Exception{
        List<RiskItemResult> resultList = new ArrayList<>(10);
        //1000至10000条之间每批200条，超过10000条每批2000条，其余每批100条
        int BATCH_BILL = 100;
        if(10000>billIdList.size() && billIdList.size()>1000){
            BATCH_BILL = 200;
        }else if(billIdList.size()>10000){
            BATCH_BILL = 2000;
        }

        // Partitions are consecutive sublists; the last one may be shorter.
        List<List<Long>> partition = Lists.partition(billIdList, BATCH_BILL);
        List<Future<List<RiskItemResult>>> futureList = new ArrayList<>(10);
        int len = partition.size();
        for (int i = 0; i < len; i++) {
            List<Long> partIds = partition.get(i);

            // startBatch works on the log info bound to this item thread in itemRun; the batch ID
            // is set on it and a clone is taken so each task keeps its own batch ID.
            RiskLogHelper logHelper = RiskLogHelper.getInstance();
            RiskLogInfo logInfo = logHelper.getRiskLogInfo();
            Long batchId = logHelper.startBatch(i, partIds);
            logInfo.setBatchId(batchId);
            RiskLogInfo clone = logInfo.clone();

            // Both pools are static with 8 threads and shared across tenants, unlike the
            // per-tenant item pool.
            Future<List<RiskItemResult>> future = isHandle ?
                    HANDLE_POOL.submit(() -> invokeCal(partIds, detailConfig, rc,clone), rc) :
                    BATCH_POOL.submit(() -> invokeCal(partIds, detailConfig, rc,clone), rc);
            futureList.add(future);
        }

        // Results are concatenated in batch order; invokeCal catches its own exceptions, so a
        // failed batch adds an empty list.
        for (Future<List<RiskItemResult>> future : futureList) {
            resultList.addAll(future.get());
        }
        return resultList;
    }

    /**
     *  交易汇总
     * @param billIdList    单据ID
     * @param detailConfig  详细配置
     * @param isHandle      处理
     * @param rc            环境
     * @return 筛查结果
     */
    private static List<RiskItemResult> invokeRiskDetailItemTotal(List<Long> billIdList, DynamicObject detailConfig,
                                                                   Boolean isHandle, RequestContext rc)throws Exception{
        List<RiskItemResult> resultList = new ArrayList<>(10);
        // A null grouping means no batches are submitted and an empty list is returned.
        Map<Object, List<DynamicObject>> amountGroup = RiskChangeServiceHelper.queryLeftData(billIdList, detailConfig);
        List<Future<List<RiskItemResult>>> futureList = new ArrayList<>(10);
        if (amountGroup != null) {
            List<Map.Entry<Object, List<DynamicObject>>> entryList = new ArrayList<>(amountGroup.entrySet());

            // Batch size counts groups, not bills: 50 groups by default, 100 for 1001 to 9999
            // groups, 500 above 10000. A group is never split, so a batch's bill count varies with
            // group sizes.
            int batchBill = 50;
            if(10000>amountGroup.size() && amountGroup.size()>1000){
                batchBill = 100;
            }else if( amountGroup.size()>10000){
                batchBill = 500;
            }

            List<List<Map.Entry<Object, List<DynamicObject>>>> partition = Lists.partition(entryList, batchBill);
            int len = partition.size();
            for (int i = 0; i < len; i++) {
                List<Map.Entry<Object, List<DynamicObject>>> parts = partition.get(i);
                List<DynamicObject> billList = new ArrayList<>(10);
                for (Map.Entry<Object, List<DynamicObject>> part : parts) {
                    billList.addAll(part.getValue());
                }
                // IDs are read from each bill's "id" field and used for the batch log, while the
                // bill objects themselves go to the service.
                List<Long> billIds = billList.stream().map(t->t.getLong("id")).collect(Collectors.toList());

                RiskLogHelper logHelper = RiskLogHelper.getInstance();
                RiskLogInfo logInfo = logHelper.getRiskLogInfo();
                Long batchId = logHelper.startBatch(i, billIds);
                logInfo.setBatchId(batchId);
                RiskLogInfo clone = logInfo.clone();

                Future<List<RiskItemResult>> future = isHandle ?
                        HANDLE_POOL.submit(() -> invokeCalTotal(billList, detailConfig, rc,clone)) :
                        BATCH_POOL.submit(() -> invokeCalTotal(billList, detailConfig, rc,clone));
                futureList.add(future);
            }
        }
        for (Future<List<RiskItemResult>> future : futureList) {
            resultList.addAll(future.get());
        }
        return resultList;
    }

    /**
     * 调用交易汇总
     */
    private static List<RiskItemResult> invokeCalTotal(List<DynamicObject> billList, DynamicObject detailConfig,
                                                            RequestContext rc, RiskLogInfo logInfo) {
        List<RiskItemResult> results = new ArrayList<>();
        RiskLogHelper logHelper = RiskLogHelper.getInstance();
        // Whole bill objects are sent here, not IDs; the IDs are kept only for batch logging.
        List<Long> billIdList = billList.stream().map(t->t.getLong("id")).collect(Collectors.toList());
        String item = detailConfig.getString("screenitem");
        try {
            logHelper.setRiskLog(logInfo);
            logger.info("[{}]->riskServiceHelper->invoke-[{}]", rc.getTraceId(), item);

            //调用远程筛查服务
            RiskRpcResp rpcResp = (RiskRpcResp) DispatchServiceHelper.invokeBizService("tmc",
                    "tgptas", "RiskRpcService", "invokeRpc",
                    new Object[]{billList, detailConfig});

            // Only code "success" yields results; any other code records the service message
            // against the batch and returns an empty list, and a null response throws inside the
            // try and is logged as a batch error.
            if ("success".equals(rpcResp.getCode())) {
                results = rpcResp.getResultList();
                logger.info("[{}]->riskServiceHelper->invoke-[{}]->success", rc.getTraceId(), item);
                logHelper.finishBatch(billIdList);
            } else {
                logger.info("[{}]->riskServiceHelper->invoke-[{}]->fail", rc.getTraceId(), item);
                logHelper.errorBatch(billIdList,rpcResp.getMessage());
            }
        } catch (Exception e) {
            logHelper.errorBatch(billIdList,ExceptionUtils.getExceptionStackTraceMessage(e));
            logger.error("[{}]->riskServiceHelper->invoke-[{}]->error",rc.getTraceId(), item);
            logger.error(e);
        } finally {
            // Runs whether the call succeeded or failed, then unbinds the log info because pool
            // threads are reused.
            logHelper.checkBillFinish(billIdList);
            logHelper.removeRiskLog();
        }
        return results;

    }

    /**
     * 调用筛查项
     */
    private static List<RiskItemResult> invokeCal(List<Long> billIdList, DynamicObject detailConfig,
                                                            RequestContext rc, RiskLogInfo logInfo) {

        List<RiskItemResult> results = new ArrayList<>();
        RiskLogHelper logHelper = RiskLogHelper.getInstance();
        String item = detailConfig.getString("screenitem");
        try {
            logHelper.setRiskLog(logInfo);
            logger.info("[{}]->riskServiceHelper->invoke-[{}]", rc.getTraceId(), item);

            //调用远程筛查服务
            RiskRpcResp rpcResp = (RiskRpcResp) DispatchServiceHelper.invokeBizService("tmc",
                    "tgptas", "RiskRpcService", "invokeRpc",
                    new Object[]{billIdList, detailConfig});

            // Same success handling as invokeCalTotal, but the service receives bill IDs; a failed
            // batch yields no findings instead of failing the whole item.
            if ("success".equals(rpcResp.getCode())) {
                results = rpcResp.getResultList();
                logger.info("[{}]->riskServiceHelper->invoke-[{}]->success", rc.getTraceId(), item);
                logHelper.finishBatch(billIdList);
            } else {
                logger.info("[{}]->riskServiceHelper->invoke-[{}]->fail", rc.getTraceId(), item);
                logHelper.errorBatch(billIdList,rpcResp.getMessage());
            }
        } catch (Exception e) {
            logHelper.errorBatch(billIdList,ExceptionUtils.getExceptionStackTraceMessage(e));
            logger.error("[{}]->riskServiceHelper->invoke-[{}]->error",rc.getTraceId(), item);
            logger.error(e);
        } finally {
            logHelper.checkBillFinish(billIdList);
            logHelper.removeRiskLog();
        }
        return results;

    }

    /**
     * 过滤对手单位
     * @param datas         结算单数据
     * @param accountField  账号属性
     * @return 不是组织内部账号
     */
    public static List<DynamicObject> filterOppUnits(List<DynamicObject> datas, String accountField) {
        // Keeps records whose account value is not a bank account number in bd_accountbanks; if no
        // account values are collected, the input list is returned unchanged.
        Set<String> oppUnits = datas.stream().map(s -> s.getString(accountField)).collect(Collectors.toSet());
        if (EmptyUtil.isEmpty(oppUnits)) {
            return datas;
        }
        QFilter accountFilter = new QFilter("bankaccountnumber", QCP.in, oppUnits);
        Set<String> collect = getAccountNumberByFilter(accountFilter.toArray());
        return datas.stream().filter(s -> !collect.contains(s.getString(accountField))).collect(Collectors.toList());
    }

    /**
     * 异步执行方案
     *
     * @param scheduleCycle     天数
     * @param scheduleDateRange  具体日期
     * @param proposalId 方案Id
     */
    public static void asyncExecProposal(String scheduleCycle, String scheduleDateRange, Long proposalId) {
        logger.info("asyncExecTask {} scheduleCycle {} scheduleDateRange {}",proposalId,scheduleCycle,scheduleDateRange);
        // Returns at once; the caller's RequestContext is handed to the pool so the run uses the
        // same tenant, and failures are only logged on the worker thread.
        ASYNC_POOL.execute(() -> execProposal(scheduleCycle,scheduleDateRange, proposalId), RequestContext.get());
    }



    /**
     * 执行方案
     *
     * @param scheduleCycle       天数
     * @param scheduleDateRange   具体日期范围
     * @param proposalId 方案Id
     */
    private static void execProposal(String scheduleCycle, String scheduleDateRange, Long proposalId) {
        Date startDate;
        Date endDate;
        // A date range, when given, is two yyyyMMdd values separated by "-" and takes priority
        // over scheduleCycle.
        if(EmptyUtil.isNoEmpty(scheduleDateRange)){
            String[] dateRange = scheduleDateRange.split("-");
            startDate = DateUtils.stringToDate(dateRange[0], "yyyyMMdd");
            endDate = DateUtils.stringToDate(dateRange[1], "yyyyMMdd");
        }else{
            // Without a range both ends default to the current date; a numeric scheduleCycle
            // shifts the start with DateUtils.getLastDay, while a non-numeric one throws
            // NumberFormatException and the run stops.
            startDate = DateUtils.getCurrentDate();
            endDate = DateUtils.getCurrentDate();
            if (StringUtils.isNotEmpty(scheduleCycle)) {
                startDate = DateUtils.getLastDay(startDate, Integer.parseInt(scheduleCycle));
            }
        }

        //查方案详情
        DynamicObject proposal = TmcDataServiceHelper.loadSingleFromCache(proposalId,"fcs_riskscreening");
        String billEntity = proposal.getDynamicObject("billentity").getString("number");
        // Without a field mapping, or without a source field mapped to biztime, no bills are
        // queried and nothing runs.
        DynamicObject errorFieldMap = ErrorFieldMapHelper.getErrorFieldMapBySrcEntity(billEntity);
        if (EmptyUtil.isNoEmpty(errorFieldMap)) {
            DynamicObjectCollection entrys = errorFieldMap.getDynamicObjectCollection("entry");
            String bizTimeField = ErrorFieldMapHelper.querySrcFieldPropByDestField(entrys, "biztime");
            if (bizTimeField != null) {
                // Both bounds are inclusive on the mapped business-time field.
                QFilter qFilter = new QFilter(bizTimeField, QCP.large_equals, startDate);
                qFilter.and(bizTimeField, QCP.less_equals, endDate);
                logger.info("筛查调度查询条件：{}", qFilter);
                List<Object> query = QueryServiceHelper.queryPrimaryKeys(billEntity, qFilter.toArray(), null, -1);
                logger.info("获取的业务单据是否为空：{}", EmptyUtil.isEmpty(query));
                if (EmptyUtil.isNoEmpty(query)) {
                    // The primary keys are cast to Long, so the bill entity's key must be a Long.
                    List<Long> billIds = query.stream().map(t -> (Long) t).collect(Collectors.toList());
                    logger.info("筛查调度查询数据量【{}】", billIds.size());
                    try {
                        // Scheduled runs always use automatic mode, so their batches go to the
                        // batch pool.
                        invokeProposal(billIds, proposal, false);
                    } catch (Exception e) {
                        logger.error("调度执行风险筛查模型异常", e);
                    }
                }
            }
        }
    }

    /**
     * 根据筛选条件获取存在的账号的集合
     *
     * @param filters 筛选条件
     * @return 账号集合
     */
    public static Set<String> getAccountNumberByFilter(QFilter[] filters) {
        Set<String> bankNumSet = new HashSet<>(16);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("getAccountNumberByFilter",
                "bd_accountbanks", "bankaccountnumber", filters, null)) {
            for (Row row : dataSet) {
                String bankNum = row.getString("bankaccountnumber");
                // Empty values and a single space are skipped, so they never count as registered
                // accounts.
                if (!EmptyUtil.isEmpty(bankNum) && !bankNum.equals(" ")) {
                    bankNumSet.add(bankNum);
                }
            }
        }
        return bankNumSet;
    }

    /**
     * 显示进度条
     *
     * @param view    视图
     * @param sp      参数
     * @param params  数据
     * @param showWay 展示位置
     * @param taskId  进度条任务id
     */
    public static void showRealProgressTask(IFormView view, FormShowParameter sp,
                                            Map<String, Object> params, String showWay, String taskId) {
        // Opens the progress form modally; each expected key is copied from params as is, so a
        // missing key becomes a null custom parameter.
        sp.setFormId("fcs_real_progresstask");
        sp.getOpenStyle().setShowType(ShowType.Modal);
        sp.setHasRight(true);
        sp.getCustomParams().put("taskId", taskId);
        sp.getCustomParams().put("showWay", showWay);
        sp.getCustomParams().put("orgInfo", params.get("orgInfo"));
        sp.getCustomParams().put("startdate", params.get("startdate"));
        sp.getCustomParams().put("enddate", params.get("enddate"));
        sp.getCustomParams().put("datatype", params.get("datatype"));
        sp.getCustomParams().put("startTime", params.get("startTime"));
        view.showForm(sp);
    }
}
