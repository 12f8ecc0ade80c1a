/*
 * Checks how ScheduleBussinessOperateHelper reads saved fcs_schedule_param records. getParamList
 * selects records by a QFilter and returns DynamicParamBean objects, and getParamComBoxMap builds
 * a map, keyed by param name, from the comboval JSON of a bean's entry rows. Each test first calls
 * Host.start, then builds records with Host.save, Host.create and Host.addRow before querying.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tmc.fcs.common.Host;
import kd.tmc.fcs.common.model.DynamicParamBean;

/**
 * fcs_schedule_param rows become DynamicParamBean lists and the combo map.
 */
class ScheduleParamsTest {

    @BeforeEach
    void start() {
        Host.start();
    }

    @Test
    void paramRowsBecomeBeansAndComboMap() {
        DynamicObject app = Host.save("bos_devportal_bizapp", "id", "app1");
        DynamicObject param = Host.create("fcs_schedule_param", "bizapp", app, "bussiness", "test_paybill",
                "operatekey", "audit", "classname", Host.save("fcs_implclass", "id", "x.Check", "classname", "x.Check"));
        // Two rows share the param name mode, each with its own comboval JSON, and the third row,
        // days, has no comboval.
        Host.addRow(param, "entryentity", "param", "mode", "comboval", "{\"1\":\"fast\"}", "require", true);
        Host.addRow(param, "entryentity", "param", "mode", "comboval", "{\"2\":\"slow\"}");
        Host.addRow(param, "entryentity", "param", "days");
        Host.save(param);
        // This record has a different bussiness value and no bizapp or classname, so the
        // test_paybill filter must leave it out; the second query below reads it to check the
        // empty defaults.
        Host.save("fcs_schedule_param", "bussiness", "test_recbill", "operatekey", "audit");

        List<DynamicParamBean> beans = ScheduleBussinessOperateHelper.getParamList(new QFilter("bussiness", "=", "test_paybill").toArray());
        assertEquals(1, beans.size());
        DynamicParamBean bean = beans.get(0);
        // The expected key is app id, bussiness and operatekey, each followed by a hyphen: app1,
        // test_paybill and audit give app1-test_paybill-audit-.
        assertEquals("app1-test_paybill-audit-", bean.getUniqueKey());
        assertEquals("x.Check", bean.getClassname());
        // All three entry rows count as params, including days, which has no comboval.
        assertEquals(3, bean.getParams().size());
        Map<String, JSONObject> combos = ScheduleBussinessOperateHelper.getParamComBoxMap(bean);
        // Only the name mode appears, although two rows carry it.
        assertEquals(1, combos.size());
        assertEquals("fast", combos.get("mode").getString("1"));

        DynamicParamBean bare = ScheduleBussinessOperateHelper.getParamList(new QFilter("bussiness", "=", "test_recbill").toArray()).get(0);
        // With no bizapp set, the app id is expected to be the empty string rather than null,
        // while the unset classname stays null.
        assertEquals("", bare.getAppId());
        assertNull(bare.getClassname());
    }
}
