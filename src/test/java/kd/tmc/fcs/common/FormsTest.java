/*
 * Seeds the meta rows of one form, with a Chinese and an English name and two operations. It then
 * checks the form design look-ups and the two helpers that open forms on a PlainFormView. The view
 * records each shown form, so the tests read the form's id, open style, callback and custom
 * parameters back from it.
 */
package kd.tmc.fcs.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.tmc.fcs.common.dao.FormDesignDao;
import kd.tmc.fcs.common.helper.ConditionHelper;
import kd.tmc.fcs.common.helper.RiskServiceHelper;

/**
 * Form and operation names, the condition form and the progress form.
 */
class FormsTest {

    /**
     * JUnit 5 makes a new instance for each test method by default, so getShownForms().get(0) is
     * always the form shown by the current test.
     */
    private final PlainFormView view = new PlainFormView(new FormShowParameter());

    @BeforeEach
    void start() {
        // Host.start deletes the rows of every table, so each test sees only the rows inserted
        // below.
        Host.start();
        Host.form("test_paybill", "付款单", "app1");
        // An extra en_US name row for the same form. The look-up test expects the Chinese name, so
        // the current language here picks the zh_CN row.
        Host.sql("INSERT INTO t_meta_formdesign_l (fid, flocaleid, fname) VALUES ('F-test_paybill', 'en_US', 'Payment')");
        Host.operation("test_paybill", "save", "保存", null);
        Host.operation("test_paybill", "audit", "审核", null);
    }

    @Test
    void formNameIsReadForTheCurrentLanguage() {
        assertEquals("付款单", FormDesignDao.getDesignFormName("test_paybill"));
        // A form number with no meta rows gives null rather than an exception.
        assertNull(FormDesignDao.getDesignFormName("test_nothing"));
    }

    @Test
    void operationKeysMapToTheirNames() {
        Map<String, String> names = new HashMap<>();
        names.put("save", "保存");
        names.put("audit", "审核");
        assertEquals(names, FormDesignDao.getFormOperMap("test_paybill"));
        // The entity number and the operation list from the metadata cache give the same
        // key-to-name map.
        assertEquals(names, FormDesignDao.getFormOperMap(EntityMetadataCache.getDataEntityOperate("test_paybill")));
        // The cast selects the list overload. A null list gives an empty map, not null.
        assertTrue(FormDesignDao.getFormOperMap((List<Map<String, Object>>) null).isEmpty());
        assertEquals("审核", FormDesignDao.getOperationName("test_paybill", "audit"));
        // generatevoucher was never seeded, yet its name equals the text
        // ScheduleProposalConstant.getGENVOUCHER loads. push was never seeded either and falls
        // back to its own key.
        assertEquals("生成凭证", FormDesignDao.getOperationName("test_paybill", "generatevoucher"));
        assertEquals("push", FormDesignDao.getOperationName("test_paybill", "push"));
    }

    @Test
    void conditionFormShowsTheEntityFieldTree() {
        CloseCallBack callBack = new CloseCallBack();
        // The formula JSON is passed through unchanged as the formula custom parameter.
        ConditionHelper.openFilter("test_paybill", "{\"expression\":\"amount > 1\"}", view, callBack);
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("fcs_ctrlcondition", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertSame(callBack, shown.getCloseCallBack());
        assertEquals("{\"expression\":\"amount > 1\"}", shown.getCustomParams().get("formula"));
        assertEquals("test_paybill", shown.getCustomParams().get("entitynumber"));
        // treenodes is JSON text of the entity's fields. A related field (org.name) and an entry
        // field (entry.entryamount) appear as dotted ids. The whole tree is the failure message,
        // so a miss shows what was built.
        String tree = (String) shown.getCustomParams().get("treenodes");
        assertTrue(tree.contains("\"id\":\"org.name\"") && tree.contains("\"id\":\"entry.entryamount\""), tree);
    }

    @Test
    void progressFormGetsItsParameters() {
        Map<String, Object> params = new HashMap<>();
        params.put("orgInfo", "org-1");
        params.put("startdate", "20261201");
        // This key is not copied. enddate, datatype and startTime are absent from the input yet
        // appear with null values, as the expected map shows.
        params.put("ignored", "x");
        FormShowParameter parameter = new FormShowParameter();
        // The caller's own parameter object is filled and shown, so the caller keeps a handle to
        // it.
        RiskServiceHelper.showRealProgressTask(view, parameter, params, "right", "task-1");
        assertSame(parameter, view.getShownForms().get(0));
        assertEquals("fcs_real_progresstask", parameter.getFormId());
        assertEquals(ShowType.Modal, parameter.getOpenStyle().getShowType());
        assertTrue(parameter.isHasRight());
        Map<String, Object> expected = new HashMap<>();
        expected.put("taskId", "task-1");
        expected.put("showWay", "right");
        expected.put("orgInfo", "org-1");
        expected.put("startdate", "20261201");
        expected.put("enddate", null);
        expected.put("datatype", null);
        expected.put("startTime", null);
        assertEquals(expected, parameter.getCustomParams());
    }
}
