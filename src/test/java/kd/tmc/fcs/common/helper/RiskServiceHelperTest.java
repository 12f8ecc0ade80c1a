/*
 * These tests run risk screening proposals over test_paybill bills and check the error data
 * written, the run log, the per-bill logs and the per-item screen logs. The setup saves an enabled
 * field map from test_paybill to the screening fields with three culling steps: before-culling,
 * feature culling on the counterparty tags Fake and Dummy, and scene culling through
 * DropSceneBills. It also saves two diagnostic items whose ids the tests pass as screen settings.
 * Each test saves bills, builds a proposal, calls invokeProposal or asyncExecProposal, then polls
 * awaitRunLogs until exactly one run log has left the process state.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.tmc.bizrule.fcs.IRiskSceneCullingService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fcs.common.Host;

/**
 * Risk screening of bills, its run log, and the scheduled run.
 */
class RiskServiceHelperTest {

    /**
     * The scene culling service these tests configure: it drops the bills of counterparties whose
     * name starts with "Scene".
     */
    public static class DropSceneBills implements IRiskSceneCullingService {
        @Override
        public Map<Long, DynamicObject> execute(Map<Long, DynamicObject> billMap) {
            // A bill is kept unless its counterparty starts with "Scene", so B8 ("Scene Co") is
            // removed by this step in the main test.
            return billMap.entrySet().stream().filter(e -> !e.getValue().getString("counterparty").startsWith("Scene"))
                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
        }
    }

    /**
     * Bill number to saved id. screen passes these ids to invokeProposal sorted by id.
     */
    private final Map<String, Long> bills = new HashMap<>();
    private DynamicObject org;
    /**
     * interchange and amount hold the ids of the two diagnostic items, trade_interchange and
     * trade_amount.
     */
    private long interchange;
    private long amount;

    @BeforeEach
    void start() {
        Host.start();
        // B5's counterparty is this org's name.
        org = Host.save("bos_org", "name", "Org A");
        // 6222 is an own account, and B7 uses it as its receiving account.
        Host.save("bd_accountbanks", "bankaccountnumber", "6222");
        DynamicObject feature = Host.create("fcs_riskfeature_culling");
        // B6, with counterparty "Dummy Ltd", carries one of these tags.
        Host.addRow(feature, "entry", "destfield", "counterparty", "feature_tag", "Fake;Dummy");
        String scene = DropSceneBills.class.getName();
        DynamicObject map = Host.create("fcs_errorfield_map", "enable", "1", "srcentity", Host.entity("test_paybill"),
                "beforeculling", true, "featureculling", Host.save(feature));
        // The scene culling entry points to an implementation row whose id and class name are both
        // DropSceneBills' class name.
        Host.addRow(map, "sceneculling", "fbasedataid", Host.save("fcs_implclass", "id", scene, "classname", scene));
        // Each pair maps a test_paybill field to a destination field, so that amount becomes
        // debitamount, org becomes company, and so on.
        for (String[] pair : new String[][]{{"billno", "billno"}, {"org", "company"}, {"amount", "debitamount"},
                {"counterparty", "counterparty"}, {"bizdate", "biztime"}}) {
            Host.addRow(map, "entry", "srcfield", pair[0], "destfield", pair[1]);
        }
        Host.save(map);

        DynamicObject item = Host.create("fcs_riskdiagitem", "screenitem", "trade_interchange",
                "appbill", Host.entity("test_paybill"), "checkway", "other");
        // Only the interchange item has filter parameters, which map its pay and receive account
        // and amount parameters to bill fields. The trade_amount item below has none.
        DynamicObject filter = Host.addRow(item, "filterentry", "flobject", Host.entity("test_paybill"));
        for (String[] pair : new String[][]{{"forwardpayaccount", "payaccount"}, {"forwardrecaccount", "recaccount"},
                {"payamount", "amount"}, {"recamount", "recamount"}}) {
            Host.addRow(filter, "paramentry", "param", pair[0], "paramfield", pair[1], "parambill", Host.entity("test_paybill"));
        }
        interchange = Host.save(item).getLong("id");
        amount = Host.save("fcs_riskdiagitem", "screenitem", "trade_amount", "appbill", Host.entity("test_paybill")).getLong("id");
    }

    /**
     * Every bill pays from 7001. Only the receiving account, amount, counterparty and date vary
     * between bills.
     */
    private long bill(String billno, String amount, String counterparty, String recaccount, Date bizdate) {
        long id = Host.save("test_paybill", "billno", billno, "org", org, "amount", new BigDecimal(amount),
                "counterparty", counterparty, "payaccount", "7001", "recaccount", recaccount, "bizdate", bizdate).getLong("id");
        bills.put(billno, id);
        return id;
    }

    /**
     * The varargs alternate a screen item name and its setting id. A disabled trade_time row is
     * always appended, and no screen log is expected for it.
     */
    private static DynamicObject proposal(String condition, Object... screenItemsAndSettings) {
        DynamicObject proposal = Host.create("fcs_riskscreening", "billentity", Host.entity("test_paybill"), "condition_tag", condition);
        DynamicObject type = Host.addRow(proposal, "entry", "typename", "往来");
        for (int i = 0; i < screenItemsAndSettings.length; i += 2) {
            Host.addRow(type, "subentry", "subenable", true, "screenitem", screenItemsAndSettings[i],
                    "screensetting", screenItemsAndSettings[i + 1], "errordesc", "desc", "controlmodel", "warn");
        }
        // The setting id -1 is never looked up, because this row is disabled.
        Host.addRow(type, "subentry", "subenable", false, "screenitem", "trade_time", "screensetting", -1L);
        return TmcDataServiceHelper.loadSingleFromCache(Host.save(proposal).getPkValue(), "fcs_riskscreening");
    }

    private Map<Long, DynamicObject> screen(DynamicObject proposal) {
        Map<Long, DynamicObject> result = RiskServiceHelper.invokeProposal(
                bills.values().stream().sorted().collect(Collectors.toList()), proposal, true);
        awaitRunLogs(1);
        return result;
    }

    private static DynamicObjectCollection rows(String entity, String fields) {
        return QueryServiceHelper.query(entity, fields, new QFilter[0]);
    }

    /**
     * Waits until the given number of run logs exist and none is still in process.
     */
    private static DynamicObjectCollection awaitRunLogs(int count) {
        // Polls up to 200 times at 100 ms, so it waits about 20 seconds before failing.
        for (int i = 0; i < 200; i++) {
            DynamicObjectCollection logs = rows("fcs_risk_log", "id,execstatus,exectype,detail");
            if (logs.size() == count && logs.stream().noneMatch(log -> "process".equals(log.getString("execstatus")))) {
                return logs;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling continues.
                Thread.currentThread().interrupt();
            }
        }
        fail("the run log did not finish");
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Each bill's log as "result/message/execnum/successnum/failnum", by bill number.
     */
    private static Map<String, String> billLogs() {
        // Duplicate bill numbers keep the first row. The TreeMap orders entries by bill number, so
        // toString is stable.
        return rows("fcs_riskbill_log", "billno,execres,errormsg,execnum,successnum,failnum").stream().collect(Collectors.toMap(
                row -> row.getString("billno"), row -> row.getString("execres") + "/" + row.getString("errormsg") + "/"
                        + row.get("execnum") + "/" + row.get("successnum") + "/" + row.get("failnum"), (a, b) -> a, TreeMap::new));
    }

    @Test
    void proposalScreensTheBillsEveryFilterLeaves() {
        bill("B1", "100", "Shop", "8001", null);
        bill("B2", "100", "Post", "8002", null);
        bill("B3", "5", "Shop", "8003", null);
        long expert = bill("B4", "100", "Shop", "8004", null);
        bill("B5", "100", "Org A", "8005", null);
        bill("B6", "100", "Dummy Ltd", "8006", null);
        bill("B7", "300", "Shop", "6222", null);
        bill("B8", "777", "Scene Co", "8008", null);
        // B4 already has an expert opinion and is skipped with its own message. This row is saved
        // without a billno, which is why a null/normal_trade entry shows up below.
        Host.save("fcs_errordata", "billid", expert, "datatype", "test_paybill", "result", "normal_trade");
        Host.save("fcs_errordata", "billid", bills.get("B3"), "datatype", "test_paybill", "result", "suspect_trade");
        // The start condition amount > 10 leaves out B3, whose amount is 5.
        DynamicObject proposal = proposal(ConditionFactoryTest.condition("amount > 10", null, null, null, ""),
                "trade_interchange", interchange, "trade_amount", amount);

        Map<Long, DynamicObject> result = screen(proposal);

        assertEquals(new HashSet<>(Arrays.asList(bills.get("B1"), bills.get("B2"), bills.get("B5"), bills.get("B7"))), result.keySet());
        Map<String, String> saved = new TreeMap<>();
        for (DynamicObject data : TmcDataServiceHelper.load("fcs_errordata", "", new QFilter[0])) {
            DynamicObjectCollection types = data.getDynamicObjectCollection("entry");
            saved.put(data.getString("billno") + "/" + data.getString("result"), types.isEmpty() ? "" : types.get(0).getString("typename")
                    + types.get(0).getDynamicObjectCollection("subentry").stream().map(s -> s.getString("screenitem")).sorted()
                    .collect(Collectors.toList()));
        }
        // B7 is only marked for trade_amount, because it never enters the interchange batch (see
        // the 3-versus-4 count below).
        assertEquals("{B1/suspect_trade=往来[trade_amount, trade_interchange], B2/suspect_trade=往来[trade_amount, trade_interchange], "
                + "B7/suspect_trade=往来[trade_amount], null/normal_trade=}", saved.toString());

        assertEquals("success/handle/null", awaitRunLogs(1).stream().map(log -> log.getString("execstatus") + "/"
                + log.getString("exectype") + "/" + log.getString("detail")).findFirst().get());
        // Each value is result/message/execnum/successnum/failnum. B1, B2 and B8 run both items,
        // B7 runs one, and the culled or skipped bills run none.
        assertEquals("{B1=success/null/2/2/0, B2=success/null/2/2/0, B3=success/无数据满足启动条件。/0/0/0, "
                + "B4=success/所有单据已经有专家意见。/0/0/0, B5=success/不满足条件。/0/0/0, B6=success/不满足条件。/0/0/0, "
                + "B7=success/null/1/1/0, B8=success/null/2/2/0}", billLogs().toString());

        DynamicObjectCollection billLogs = rows("fcs_riskbill_log", "id,batchid");
        DynamicObjectCollection screenLogs = rows("fcs_riskscreen_log", "id,execres,screenitem,billtext_tag");
        // There is one screen log per enabled screen item, and none for the disabled trade_time
        // row.
        assertEquals(2, screenLogs.size());
        for (DynamicObject screenLog : screenLogs) {
            assertEquals("success", screenLog.getString("execres"));
            // A bill log's batchid is a comma-separated list of screen log ids, which is matched
            // here against the bill log ids unzipped from billtext_tag.
            Set<Long> inBatch = billLogs.stream().filter(log -> log.getString("batchid") != null
                    && Arrays.asList(log.getString("batchid").split(",")).contains(screenLog.getString("id")))
                    .map(log -> log.getLong("id")).collect(Collectors.toSet());
            assertEquals(inBatch, new HashSet<>(RiskLogHelper.unzipBillList(screenLog.getString("billtext_tag"))));
            // The trade_amount batch holds B1, B2, B7 and B8 (4 bills), and the interchange batch
            // holds the same bills without B7 (3 bills).
            assertEquals("trade_interchange".equals(screenLog.getString("screenitem")) ? 3 : 4, inBatch.size());
        }
    }

    @Test
    void failedServiceCallEndsItsBillsFailure() {
        bill("B1", "100", "Shop", "8001", null);
        // This item is saved without a screenitem, so screening with it fails.
        long blank = Host.save("fcs_riskdiagitem", "appbill", Host.entity("test_paybill")).getLong("id");
        screen(proposal(null, "trade_amount", blank));
        // The one item ran and failed, giving 1/0/1, and no error data is written.
        assertEquals("{B1=failure/null/1/0/1}", billLogs().toString());
        assertTrue(rows("fcs_riskscreen_log", "errormsg").get(0).getString("errormsg").contains("names no screening item"));
        assertTrue(rows("fcs_errordata", "id").isEmpty());
    }

    @Test
    void runThatThrowsEndsTheRunLogFailure() {
        bill("B1", "100", "Shop", "8001", null);
        // With the field map deleted, the run throws a NullPointerException, which ends up in the
        // run log's detail.
        Host.sql("DELETE FROM t_fcs_errorfield_map");
        screen(proposal(null, "trade_amount", amount));
        DynamicObject log = awaitRunLogs(1).get(0);
        assertEquals("failure", log.getString("execstatus"));
        assertTrue(log.getString("detail").contains("NullPointerException"), log.getString("detail"));
    }

    @Test
    void runWithNoBillLeftWritesTheSuccessDetail() {
        bill("B1", "5", "Shop", "8001", null);
        // B1's amount of 5 fails amount > 10, so nothing is screened and the run log carries the
        // start-condition message.
        screen(proposal(ConditionFactoryTest.condition("amount > 10", null, null, null, ""), "trade_amount", amount));
        assertEquals("success/无数据满足启动条件。", awaitRunLogs(1).stream()
                .map(log -> log.getString("execstatus") + "/" + log.getString("detail")).findFirst().get());
        assertEquals("{B1=success/无数据满足启动条件。/0/0/0}", billLogs().toString());
    }

    @Test
    void scheduledRunsScreenTheBillsOfTheirDates() {
        Date today = DateUtils.getCurrentDate();
        bill("Today", "100", "Shop", "8001", today);
        bill("Earlier", "100", "Shop", "8002", DateUtils.getLastDay(today, 2));
        bill("Old", "100", "Shop", "8003", DateUtils.getLastDay(today, 10));
        bill("Dated", "100", "Shop", "8004", DateUtils.stringToDate("20260305", "yyyyMMdd"));
        long proposal = proposal(null, "trade_amount", amount).getLong("id");

        // With "3" and no range, the run covers bills from the last few days: Today and Earlier (2
        // days back) are screened, while Old (10 days back) and Dated are not.
        RiskServiceHelper.asyncExecProposal("3", null, proposal);
        awaitRunLogs(1);
        assertEquals("[Earlier, Today]", billLogs().keySet().toString());

        // Clearing both logs makes awaitRunLogs(1) and billLogs see only the second run.
        Host.sql("DELETE FROM t_fcs_risk_log");
        Host.sql("DELETE FROM t_fcs_riskbill_log");
        // An explicit yyyyMMdd range, written as start-end, selects only Dated, and the run log's
        // exectype is auto.
        RiskServiceHelper.asyncExecProposal(null, "20260301-20260305", proposal);
        assertEquals("auto", awaitRunLogs(1).get(0).getString("exectype"));
        assertEquals("[Dated]", billLogs().keySet().toString());
    }
}
