/*
 * These tests cover ScheduleBussinessOperateHelper: filling the bussiness and operatekey combos,
 * finding enabled execution schemas that clash with operation tasks, and building the task filter
 * from filter configs. The setup saves app1 and an app1ext row whose masterid is app1, plus three
 * forms and their operations, some of whose plugin lists contain SCHEDULED. view builds a form
 * view with both combos for a given app id; "fcs" views ignore the filter configs, while "bei" and
 * "cbei" views apply them.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fcs.common.Host;

/**
 * The schedule form combos, schedule conflicts and the schedule filter.
 */
class ScheduleFormsTest {

    /**
     * An operation counts as scheduled when this class name is in its comma-separated plugin list,
     * as with test_paybill's audit.
     */
    private static final String SCHEDULED = "kd.tmc.fbp.TmcScheduleTaskExecute";

    private DynamicObject app;

    @BeforeEach
    void start() {
        Host.start();
        app = Host.save("bos_devportal_bizapp", "id", "app1");
        // test_recbill is a form of this app, whose masterid is app1, and it still shows up in
        // app1's combo.
        Host.save("bos_devportal_bizapp", "id", "app1ext", "masterid", "app1");
        Host.form("test_paybill", "付款单", "app1");
        Host.form("test_recbill", "收款单", "app1ext");
        Host.form("test_other", "其他单", "app1");
        Host.operation("test_paybill", "save", "保存", SCHEDULED);
        Host.operation("test_paybill", "audit", "审核", "kd.Other," + SCHEDULED);
        // submit has no plugins and is never offered.
        Host.operation("test_paybill", "submit", "提交", null);
        Host.operation("test_recbill", "audit", "审核", SCHEDULED);
        Host.operation("test_other", "save", "保存", "kd.Other");
    }

    private static PlainFormView view(String appId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId(appId);
        PlainFormView view = new PlainFormView(parameter);
        view.addControl("bussiness", new ComboEdit());
        view.addControl("operatekey", new ComboEdit());
        return view;
    }

    /**
     * Maps each combo value to its caption. The TreeMap sorts by value, so the map prints in a
     * fixed order.
     */
    private static Map<String, String> items(PlainFormView view, String key) {
        return view.<ComboEdit>getControl(key).getComboItems().stream()
                .collect(Collectors.toMap(ComboItem::getValue, item -> item.getCaption().toString(), (a, b) -> a, TreeMap::new));
    }

    @Test
    void businessComboOffersEntitiesWithScheduledOperations() {
        PlainFormView view = view("fcs");
        ScheduleBussinessOperateHelper.setBussinessComboItems("app1", view);
        // test_other is left out because its only operation lacks SCHEDULED.
        assertEquals("{test_paybill=付款单, test_recbill=收款单}", items(view, "bussiness").toString());

        // In the "bei" view the config for app1 narrows the list to the entities it names.
        // test_other is named but has no scheduled operation.
        Host.save("fcs_schedulefilterconf", "bizapp", app, "entitynumber", "test_recbill,test_other");
        view = view("bei");
        ScheduleBussinessOperateHelper.setBussinessComboItems("app1", view);
        assertEquals("{test_recbill=收款单}", items(view, "bussiness").toString());
    }

    @Test
    void operationComboOffersScheduledOperations() {
        PlainFormView view = view("fcs");
        ScheduleBussinessOperateHelper.setOperateComboItems("test_paybill", view);
        assertEquals("{audit=审核, save=保存}", items(view, "operatekey").toString());

        DynamicObject config = Host.save("fcs_schedulefilterconf", "entitynumber", "test_recbill,test_paybill", "opkey", "");
        view = view("cbei");
        ScheduleBussinessOperateHelper.setOperateComboItems("test_paybill", view);
        // An empty opkey does not narrow the list, so both scheduled operations stay.
        assertEquals("{audit=审核, save=保存}", items(view, "operatekey").toString());

        // With opkey set, only scheduled operations in the list are offered. close does not exist
        // and adds nothing.
        config.set("opkey", "audit,close");
        Host.save(config);
        view = view("bei");
        ScheduleBussinessOperateHelper.setOperateComboItems("test_paybill", view);
        assertEquals("{audit=审核}", items(view, "operatekey").toString());
    }

    /**
     * The end time lies daysLeft days of 86400000 ms from now, and a negative value puts it in the
     * past.
     */
    private static long plan(int daysLeft, String repeatMode) {
        return Host.save("sch_schedule", "endtime", new Date(System.currentTimeMillis() + daysLeft * 86400000L),
                "repeatmode", repeatMode).getLong("id");
    }

    private static void schema(String number, long plan, String entity, String oper) {
        DynamicObject schema = Host.create("gl_intellexecschema", "number", number, "enable", "1", "sheduleplanid", plan);
        Host.addRow(schema, "operationentry", "bussiness", entity, "oper", oper);
        Host.save(schema);
    }

    private static void task(String number, String type, String entity, String opkey, DynamicObject job) {
        DynamicObject task = Host.create("fcs_schedule_task", "number", number, "tasktype", type, "bussiness", entity);
        Host.addRow(task, "taskentry", "operatekey", opkey, "schejob", job);
        Host.save(task);
    }

    @Test
    void activeSchemasThatClashWithScheduledTasksAreFound() {
        // R1 and R2 use an active daily plan. R3's plan has ended, R4 repeats with mode "n", and
        // R5 is for save, which no task covers.
        long active = plan(30, "d");
        schema("R1", active, "test_paybill", "audit");
        schema("R2", active, "test_paybill", "audit");
        schema("R3", plan(-1, "d"), "test_paybill", "audit");
        schema("R4", plan(30, "n"), "test_paybill", "audit");
        schema("R5", active, "test_paybill", "save");
        task("T1", "operation", "test_paybill", "audit", null);
        // T2's submit is not among the keys asked for, so T1 is the only clashing task.
        task("T2", "operation", "test_paybill", "submit", null);
        Set<String> entities = Collections.singleton("test_paybill");
        Set<String> opKeys = new HashSet<>(Arrays.asList("audit", "save"));

        Map<String, Set<String>> clashes = ScheduleBussinessOperateHelper.checkExistIntellExecSchema(tasks(), entities, opKeys);
        // The result maps each clashing task number to the numbers of the schemas it clashes with.
        assertEquals(Collections.singletonMap("T1", new HashSet<>(Arrays.asList("R1", "R2"))), clashes);
        String message = ScheduleBussinessOperateHelper.getWarningMessage(clashes.get("T1"));
        // The message lists the schema numbers comma-joined, and their order is not fixed.
        assertTrue(message.contains("R1,R2") || message.contains("R2,R1"), message);
        assertTrue(ScheduleBussinessOperateHelper.checkExistIntellExecSchema(tasks(), entities,
                Collections.singleton("submit")).isEmpty());
    }

    private static DataSet tasks() {
        // The columns are aliased tmc_number, tmc_entitynumber and tmc_opkey, the names this
        // dataset gives to checkExistIntellExecSchema.
        return QueryServiceHelper.queryDataSet("tasks", "fcs_schedule_task",
                "number tmc_number, bussiness tmc_entitynumber, taskentry.operatekey tmc_opkey", new QFilter[0], null);
    }

    @Test
    void filterSelectsConfiguredOperationTasksAndBeiJobTasks() {
        // test_paybill is limited to audit, so T2's save is left out, while test_recbill has no
        // opkey, so T3 is kept.
        Host.save("fcs_schedulefilterconf", "entitynumber", "test_paybill", "opkey", "audit");
        Host.save("fcs_schedulefilterconf", "entitynumber", "test_recbill");
        task("T1", "operation", "test_paybill", "audit", null);
        task("T2", "operation", "test_paybill", "save", null);
        task("T3", "operation", "test_recbill", "save", null);
        // Job tasks are selected by their job's app: T4's bei job is kept and T5's fcs job is not.
        // T6 names an entity with no config and is dropped.
        task("T4", "job", null, null, Host.save("sch_job", "appid", "bei"));
        task("T5", "job", null, null, Host.save("sch_job", "appid", "fcs"));
        task("T6", "operation", "test_other", "audit", null);
        QFilter filter = ScheduleBussinessOperateHelper.getQFilterByFilterConfig();
        assertEquals("[T1, T3, T4]", QueryServiceHelper.query("fcs_schedule_task", "number", filter.toArray()).stream()
                .map(row -> row.getString("number")).sorted().collect(Collectors.toList()).toString());
    }
}
