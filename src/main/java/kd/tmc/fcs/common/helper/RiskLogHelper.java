/*
 * Records the progress of an audit run in risk log tables by turning each call into an insert or
 * update operation that one background worker writes to the database. Public methods build a
 * RiskLogOp and hand it to doOfferQueue, which puts it in a bounded queue and starts the worker if
 * none is running; run drains the queue and processLogOp dispatches each operation. Most public
 * methods read ids and counters from a per-thread RiskLogInfo, so setRiskLog must be called on the
 * same thread first. Because one worker takes operations in queue order, inserts are written
 * before the updates queued after them. Bill log id lists are packed into a compact Base64 text by
 * zipBillList and read back by unzipBillList.
 */
package kd.tmc.fcs.common.helper;

import com.google.common.primitives.Longs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.tmc.fbp.common.constant.DBRouteConst;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fcs.common.enums.RiskExecStatusEnum;
import kd.tmc.fcs.common.model.RiskLogInfo;
import kd.tmc.fcs.common.model.RiskLogOp;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 审核执行日志工具类
 */
public class RiskLogHelper {

    private static final Log logger = LogFactory.getLog(RiskLogHelper.class);
    /**
     * Width of one packed id in zipBillList and unzipBillList, equal to the byte size of a long.
     */
    public static final int LONG_BYTES = 8;

    /**
     * Lazily created in the synchronized getInstance; volatile so other threads see the fully
     * built object.
     */
    private static volatile RiskLogHelper INSTANCE;

    private static final String OP_INSERT = "INSERT";
    private static final String OP_UPDATE = "UPDATE";
    private static final String OP_START_BILL = "START_BILL";
    private static final String OP_START_SCREEN = "START_SCREEN";

    /**
     * Holds at most 10000 pending operations; when it is full, doOfferQueue waits and retries, so
     * callers block instead of dropping log entries.
     */
    private final BlockingQueue<RiskLogOp> logOpQueue = new ArrayBlockingQueue<>(10000);

    /**
     * A single worker thread, so operations are written one at a time in the order they were
     * queued.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("RiskLogHelper", 1, TmcAppEnum.FCS.getValue());

    /**
     * Set true when a worker is submitted and cleared by the worker after an idle poll;
     * doOfferQueue reads it to decide whether a new worker is needed.
     */
    private volatile boolean isRunning = false;

    /**
     * Per-thread run context read by most public methods; it is null until setRiskLog is called on
     * the thread.
     */
    private static final ThreadLocal<RiskLogInfo> riskLogInfoLocal = new ThreadLocal<>();

    private RiskLogHelper() {}

    private void executeTask() {
        // The flag is set before submitting, so a concurrent offer that sees true does not submit
        // a second worker.
        this.isRunning = true;
        logger.info("start RiskLogHelper thread");
        THREAD_POOL.execute(this::run, RequestContext.get());
    }

    public synchronized static RiskLogHelper getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new RiskLogHelper();
        }
        return INSTANCE;
    }

    /**
     * The worker waits up to 10 seconds for each operation. On a timeout it clears the flag and
     * exits only if the queue is still empty; if an item arrived in between, it keeps looping. An
     * exception from one operation is logged and that operation is dropped, not retried, and the
     * loop continues.
     */
    private void run() {
        while (true) {
            try {
                RiskLogOp logOp = this.logOpQueue.poll(10, TimeUnit.SECONDS);
                if (null != logOp) {
                    processLogOp(logOp);
                } else {
                    this.isRunning = false;
                    if (this.logOpQueue.isEmpty()) {
                        logger.info("task finish");
                        return;
                    }
                }
            } catch (Exception e) {
                logger.error("UnExpected Error:", e);
            }
        }
    }

    private void processLogOp(RiskLogOp logOp) {
        // Operation types not listed here are ignored.
        switch (logOp.getOpType()) {
            case OP_INSERT:
                TmcDataServiceHelper.save(logOp.getDynamicObjects());
                break;
            case OP_UPDATE:
                // Runs the prepared SQL with its positional parameters on the TMC route.
                DB.execute(DBRoute.of(DBRouteConst.TMC.getRouteKey()), logOp.getSql(), logOp.getParams());
                break;
            case OP_START_BILL:
                startBillLog(logOp);
                break;
            case OP_START_SCREEN:
                startScreenLog(logOp);
                break;
            default:
                break;
        }
    }

    /**
     * Reads id and billno for the requested bills from the entity named by the template's billtype
     * and builds one bill log per row found, then saves them together. Ids with no matching row
     * get no log, and the template itself is not saved here.
     */
    private void startBillLog(RiskLogOp logOp) {
        DynamicObject screenLog = logOp.getDynamicObjects()[0];
        List<DynamicObject> billLogs = new ArrayList<>(10);
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("queryStartBillLog",
                screenLog.getString("billtype"), "id,billno",
                new QFilter("id", "in", logOp.getBillIds()).toArray(), null)) {
            for (Row row : dataSet) {
                billLogs.add(toBillLog(row.getLong("id"), row.getString("billno"), screenLog));
            }
        }
        TmcDataServiceHelper.save(billLogs.toArray(new DynamicObject[0]));
    }

    /**
     * For this risk log's existing bill logs of the batch's bills, appends the batch id to batchid
     * and increments fexecnum. It then stores the packed list of those bill log ids in the screen
     * log and saves it. Example: stored batchid "101" and batch 205 give "101,205".
     */
    private void startScreenLog(RiskLogOp logOp) {
        DynamicObject screenLog = logOp.getDynamicObjects()[0];
        Long riskLogId = screenLog.getLong("risklogid");
        long batchId = screenLog.getLong("id");
        QFilter[] filters = new QFilter[] {
                new QFilter("risklogid", "=", riskLogId),
                new QFilter("billid", "in", logOp.getBillIds())
        };
        DynamicObjectCollection billList = QueryServiceHelper.query("fcs_riskbill_log", "id,billid,batchid", filters);
        // Keyed by bill log id, not bill id; the merge function keeps the first value if an id
        // repeats.
        Map<Long, String> dbMap = billList.stream().collect(Collectors.toMap(t -> t.getLong("id"), t -> {
            return mergeBatchIdStr(t.getString("batchid"), String.valueOf(batchId));
        }, (p, q) -> p));
        // With no matching bill logs the batch update is skipped, but the screen log is still
        // saved with an empty packed list.
        if (!dbMap.isEmpty()) {
            String sql = "update t_fcs_riskbill_log set fbatchid=?,fexecnum=fexecnum+1 where fid=?";
            List<Object[]> params = dbMap.entrySet().stream().map(t -> {
                return new Object[] {t.getValue(), t.getKey()};
            }).collect(Collectors.toList());
            DB.executeBatch(DBRoute.of(DBRouteConst.TMC.getRouteKey()), sql, params);
        }
        String idsStr = zipBillList(new ArrayList<>(dbMap.keySet()));
        screenLog.set("billtext_tag", idsStr);
        TmcDataServiceHelper.save(new DynamicObject[] { screenLog });
    }

    private String mergeBatchIdStr(String dbBatchId, String batchId) {
        // A blank stored value yields just the new id, so the first batch leaves no leading comma.
        return EmptyUtil.isBlank(dbBatchId) ? batchId : dbBatchId + "," + batchId;
    }

    /**
     * 审核执行时，插入执行主日志，并且异步更新单据执行日志
     */
    public Long startRiskLog(Long riskScreenId, String execType, String billType, List<Long> billIds) {
        // The id is generated up front so it can be returned at once and reused as the screen
        // log's risklogid before the queued insert runs. The second operation carries a screen log
        // with screenbatchid 0 that serves only as a field template for the bill logs. The
        // returned id is not put into the thread-local context.
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("fcs_risk_log");
        String tableName = obj.getDataEntityType().getAlias();
        long[] ids = DBServiceHelper.genLongIds(tableName, 1);
        long id = ids[0];
        long userId = RequestContext.get().getCurrUserId();
        Date curTime = new Date();
        obj.set("id", id);
        obj.set("riskscreen", riskScreenId);
        obj.set("exectype", execType);
        obj.set("execstatus", RiskExecStatusEnum.PROCESS.getValue());
        obj.set("execuser", userId);
        obj.set("starttime", curTime);
        obj.set("creater", userId);
        RiskLogOp logOp = new RiskLogOp();
        logOp.setOpType(OP_INSERT);
        logOp.setDynamicObjects(new DynamicObject[] { obj });
        doOfferQueue(logOp);

        DynamicObject screenLog = BusinessDataServiceHelper.newDynamicObject("fcs_riskscreen_log");
        screenLog.set("riskscreen", riskScreenId);
        screenLog.set("risklogid", id);
        screenLog.set("billtype", billType);
        screenLog.set("screenbatchid", 0L);
        screenLog.set("execuser", userId);
        screenLog.set("starttime", curTime);
        screenLog.set("execres", RiskExecStatusEnum.PROCESS.getValue());
        screenLog.set("creater", userId);
        RiskLogOp billOp = new RiskLogOp();
        billOp.setOpType(OP_START_BILL);
        billOp.setDynamicObjects(new DynamicObject[] { screenLog });
        billOp.setBillIds(billIds);
        doOfferQueue(billOp);
        return id;
    }

    private DynamicObject toBillLog(Long billId, String billNo, DynamicObject screenLog) {
        // Copies the shared fields from the template; batchid starts empty so later batches can be
        // appended by mergeBatchIdStr.
        DynamicObject billLog = BusinessDataServiceHelper.newDynamicObject("fcs_riskbill_log");
        billLog.set("risklogid", screenLog.get("risklogid"));
        billLog.set("billtype", screenLog.get("billtype"));
        billLog.set("execres", screenLog.get("execres"));
        billLog.set("riskscreen", screenLog.get("riskscreen"));
        billLog.set("execuser", screenLog.get("execuser"));
        billLog.set("batchid", "");
        billLog.set("billid", billId);
        billLog.set("billno", billNo);
        billLog.set("starttime", screenLog.get("starttime"));
        billLog.set("creater", screenLog.get("creater"));
        return billLog;
    }

    /**
     * 没有可审核单据，更新审核执行日志
     * 更新单据审核日志
     * @param msg 失败信息
     */
    public void noBillLog(String msg) {
        // Marks the main log and every bill log of this risk log as SUCCESS, with the message as
        // detail and error text. A null thread-local context throws a NullPointerException here.
        RiskLogInfo logInfo = getRiskLogInfo();
        Date now = new Date();
        String sql = "update t_fcs_risk_log set fexecstatus=?,fendtime=?,fdetail=? where fid=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql, RiskExecStatusEnum.SUCCESS.getValue(), now, msg, logInfo.getRiskLogId()));
        sql = "update t_fcs_riskbill_log set fexecres=?,fendtime=?,ferrormsg=? where frisklogid=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql, RiskExecStatusEnum.SUCCESS.getValue(), now, msg, logInfo.getRiskLogId()));
    }

    /**
     * 设置审核日志中被过滤的单据
     */
    public void filterBillLog(String msg, Collection<Long> billIds) {
        // Returning early on an empty collection avoids building an empty IN list.
        if (billIds.isEmpty()) {
            return;
        }
        RiskLogInfo logInfo = getRiskLogInfo();
        Date now = new Date();
        // The ids are joined into the IN list text, while the other values are passed as
        // parameters.
        String sql =
                "update t_fcs_riskbill_log set fexecres=?,fendtime=?,ferrormsg=? where frisklogid=? and fbillid in ("
                        + StringUtils.join(billIds, ",") + ")";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                RiskExecStatusEnum.SUCCESS.getValue(), now, msg, logInfo.getRiskLogId()));
    }

    /**
     * 成功标识审核执行完成
     */
    public void finishRiskLog() {
        // Order matters: bills still in process whose every execution succeeded
        // (fexecnum=fsuccessnum) are marked SUCCESS first, and only then are the remaining
        // in-process bills marked FAILURE. Example: 3 executions with 3 successes gives SUCCESS; 3
        // with 2 gives FAILURE. If the two steps were swapped, every in-process bill would end as
        // FAILURE.
        RiskLogInfo logInfo = getRiskLogInfo();
        Date now = new Date();
        String sql = "update t_fcs_riskbill_log set fexecres=?,fendtime=? where frisklogid=? and fexecnum=fsuccessnum and fexecres=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                RiskExecStatusEnum.SUCCESS.getValue(), now, logInfo.getRiskLogId(), RiskExecStatusEnum.PROCESS.getValue()));
        String billFailSql = "update t_fcs_riskbill_log set fexecres=?,fendtime=? where frisklogid=? and fexecres=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, billFailSql,
                RiskExecStatusEnum.FAILURE.getValue(), now, logInfo.getRiskLogId(), RiskExecStatusEnum.PROCESS.getValue()));
        sql = "update t_fcs_risk_log set fexecstatus=?,fendtime=? where fid=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                RiskExecStatusEnum.SUCCESS.getValue(), now, logInfo.getRiskLogId()));
    }

    /**
     * 标识审核执行出错
     */
    public void errorRiskLog(String errorMsg) {
        RiskLogInfo logInfo = getRiskLogInfo();
        Date now = new Date();
        // Fails only in-process bills whose counters show unfinished executions; e.g. fexecnum 3,
        // fsuccessnum 1, ffailnum 1 gives FAILURE, while bills whose counts add up keep their
        // state.
        String billFailSql = "update t_fcs_riskbill_log set fexecres=?,fendtime=? where frisklogid=? and fexecnum!=fsuccessnum+ffailnum and fexecres=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, billFailSql,
                RiskExecStatusEnum.FAILURE.getValue(), now, logInfo.getRiskLogId(), RiskExecStatusEnum.PROCESS.getValue()));
        // A message longer than 2000 characters becomes its first 1995 characters plus "...", 1998
        // in all.
        errorMsg = errorMsg.length() > 2000 ? errorMsg.substring(0, 1995) + "..." : errorMsg;
        String sql = "update t_fcs_risk_log set fexecstatus=?,fendtime=?,fdetail=? where fid=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                RiskExecStatusEnum.FAILURE.getValue(), now, errorMsg, logInfo.getRiskLogId()));
    }

    /**
     * 提交日志操作到阻塞队列
     */
    private void doOfferQueue(RiskLogOp logOp) {
        // offer does not block; while the queue is full it retries every 500 ms, and an
        // interrupted sleep is logged and the loop goes on.
        while (!this.logOpQueue.offer(logOp)) {
            logger.warn("offer queue error");
            try {
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (Exception e) {
                logger.error("wait error", e);
            }
        }
        // The flag is checked again under the queue's lock, so only one of several concurrent
        // callers starts a worker.
        if (!this.isRunning) {
            synchronized (this.logOpQueue) {
                if (!this.isRunning) {
                    executeTask();
                }
            }
        }
    }

    /**
     * 批次开始
     */
    public Long startBatch(Integer partIndex, List<Long> billIds) {
        // Returns the new screen log id at once; the queued START_SCREEN operation both updates
        // the bill logs and saves this screen log, taking its context fields from the thread-local
        // info.
        DynamicObject screenLog = BusinessDataServiceHelper.newDynamicObject("fcs_riskscreen_log");
        String tableName = screenLog.getDataEntityType().getAlias();
        long[] ids = DBServiceHelper.genLongIds(tableName, 1);
        long id = ids[0];
        long userId = RequestContext.get().getCurrUserId();
        Date curTime = new Date();
        RiskLogInfo logInfo = getRiskLogInfo();
        screenLog.set("id", id);
        screenLog.set("riskscreen", logInfo.getScreenId());
        screenLog.set("risklogid", logInfo.getRiskLogId());
        screenLog.set("screenitem", logInfo.getScreenItem());
        screenLog.set("billtype", logInfo.getBillType());
        screenLog.set("screenbatchid", genScreenBatchId(partIndex));
        screenLog.set("execuser", userId);
        screenLog.set("starttime", curTime);
        screenLog.set("execres", RiskExecStatusEnum.PROCESS.getValue());
        screenLog.set("creater", userId);
        RiskLogOp billOp = new RiskLogOp();
        billOp.setOpType(OP_START_SCREEN);
        billOp.setDynamicObjects(new DynamicObject[] { screenLog });
        billOp.setBillIds(billIds);
        doOfferQueue(billOp);
        return id;
    }

    /**
     * 批次执行成功: 更新批次执行结果,更新成功数量+1
     */
    public void finishBatch(List<Long> billIds) {
        // Marks the batch identified by the context's batchId as SUCCESS, then adds one success to
        // each listed bill of this risk log.
        RiskLogInfo logInfo = getRiskLogInfo();
        Date now = new Date();
        String sql = "update t_fcs_riskscreen_log set fexecres=?,fendtime=? where fid=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                RiskExecStatusEnum.SUCCESS.getValue(), now, logInfo.getBatchId()));
        sql = "update t_fcs_riskbill_log set fsuccessnum=fsuccessnum+1 where frisklogid=? and fbillid in ("
                + StringUtils.join(billIds, ",") + ")";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql, logInfo.getRiskLogId()));
    }

    /**
     * 批次处理异常
     */
    public void errorBatch(List<Long> billIds, String errorMsg) {
        RiskLogInfo logInfo = getRiskLogInfo();
        Date now = new Date();
        // Same truncation rule as errorRiskLog: at most 1998 characters are stored.
        errorMsg = errorMsg.length() > 2000 ? errorMsg.substring(0, 1995) + "..." : errorMsg;
        String sql = "update t_fcs_riskscreen_log set fexecres=?,fendtime=?,ferrormsg=? where fid=?";
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                RiskExecStatusEnum.FAILURE.getValue(), now, errorMsg, logInfo.getBatchId()));
        // 处理一个批次，更新失败数量+1
        sql = "update t_fcs_riskbill_log set ffailnum=ffailnum+1 where frisklogid=? and fbillid in ("
                + StringUtils.join(billIds, ",") + ")";
        // Adds one failure to each listed bill, which feeds the fexecnum comparisons in
        // checkBillFinish and errorRiskLog.
        doOfferQueue(new RiskLogOp(OP_UPDATE, sql, logInfo.getRiskLogId()));
    }

    /**
     * 检查单据是否处理完成了
     */
    public void checkBillFinish(List<Long> billIds) {
        RiskLogInfo logInfo = getRiskLogInfo();
        // Acts only on the last screen, with a zero-based index; e.g. index 2 of 3. Bills whose
        // executions all succeeded become SUCCESS, and bills whose executions all finished with at
        // least one failure become FAILURE. Any other bill is left for finishRiskLog or
        // errorRiskLog.
        if (logInfo.getScreenIndex() + 1 == logInfo.getScreenSize()) {
            Date now = new Date();
            String sql =
                    "update t_fcs_riskbill_log set fexecres=?,fendtime=? where frisklogid=? and fexecnum=fsuccessnum and fbillid in ("
                            + StringUtils.join(billIds, ",") + ")";
            doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                    RiskExecStatusEnum.SUCCESS.getValue(), now, logInfo.getRiskLogId()));
            sql =
                    "update t_fcs_riskbill_log set fexecres=?,fendtime=? where frisklogid=? and fexecnum=fsuccessnum+ffailnum and ffailnum>0 and fbillid in ("
                            + StringUtils.join(billIds, ",") + ")";
            doOfferQueue(new RiskLogOp(OP_UPDATE, sql,
                    RiskExecStatusEnum.FAILURE.getValue(), now, logInfo.getRiskLogId()));
        }
    }

    public RiskLogInfo getRiskLogInfo() {
        // Returns null when setRiskLog has not been called on this thread.
        return riskLogInfoLocal.get();
    }

    public void setRiskLog(RiskLogInfo logInfo) {
        riskLogInfoLocal.set(logInfo);
    }

    public void removeRiskLog() {
        // Clears the context so a later task running on a reused thread does not see this run's
        // values.
        riskLogInfoLocal.remove();
    }

    private Integer genScreenBatchId(int partIndex) {
        RiskLogInfo logInfo = getRiskLogInfo();
        // Example: screenIndex 2, billCount 5 and partIndex 3 give 2*5+3+1 = 14.
        return logInfo.getScreenIndex() * logInfo.getBillCount() + partIndex + 1;
    }

    public static String zipBillList(List<Long> billLogIds) {
        // Each id is written as 8 big-endian bytes; the bytes are joined, gzipped and Base64
        // encoded. An empty list still yields a non-empty string; an I/O error is logged and "" is
        // returned.
        int size = billLogIds.size();
        byte[] bytes = new byte[size * LONG_BYTES];
        for (int i = 0; i < size; i ++) {
            System.arraycopy(Longs.toByteArray(billLogIds.get(i)), 0, bytes, LONG_BYTES * i, LONG_BYTES);
        }
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // The inner try closes the gzip stream before the buffer is read, which writes the
            // gzip trailer; reading earlier would give an incomplete stream.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (Exception e) {
            logger.error("zipBillList error:", e);
        }
        return "";
    }

    public static List<Long> unzipBillList(String billStr) {
        // Reverses zipBillList: decodes, decompresses in 256-byte chunks, then turns each 8-byte
        // group into a long. Ids are added only after full decompression, so a decode or
        // decompress error returns an empty list.
        List<Long> ids = new ArrayList<>(10);
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] bytes = Base64.getDecoder().decode(billStr);
            try (ByteArrayInputStream in = new ByteArrayInputStream(bytes);
                 GZIPInputStream gin = new GZIPInputStream(in)) {
                int n;
                byte[] buffer = new byte[256];
                while ((n = gin.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
            }
            bytes = out.toByteArray();
            int size = bytes.length;
            for (int i = 0; i < size; i += LONG_BYTES) {
                ids.add(Longs.fromByteArray(Arrays.copyOfRange(bytes, i, i + LONG_BYTES)));
            }
        } catch (Exception e) {
            logger.error("unzipBillList error:", e);
        }
        return ids;
    }
}
