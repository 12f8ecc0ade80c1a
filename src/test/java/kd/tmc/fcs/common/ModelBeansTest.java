/*
 * Checks the small model beans. It covers DynamicParamBean's unique key and its parameter list
 * after being set to null, and the copy made by RiskLogInfo.clone. It also covers
 * RiskAmountCacheBean's id set and the pack-and-unpack round trip of bill id lists in
 * RiskLogHelper.
 */
package kd.tmc.fcs.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.tmc.fcs.common.helper.RiskLogHelper;
import kd.tmc.fcs.common.model.DynamicParamBean;
import kd.tmc.fcs.common.model.ParamEntryBean;
import kd.tmc.fcs.common.model.RiskAmountCacheBean;
import kd.tmc.fcs.common.model.RiskLogInfo;

/**
 * The model beans, and the bill list packing of the run log.
 */
class ModelBeansTest {

    @Test
    void uniqueKeyJoinsAppBusinessAndOperation() {
        DynamicParamBean bean = new DynamicParamBean();
        bean.setAppId("fcs");
        bean.setOper("save");
        // The key is app, business and operation, each followed by a dash. An unset business
        // prints as null, so "fcs", unset, "save" gives fcs-null-save-.
        assertEquals("fcs-null-save-", bean.getUniqueKey());
        assertEquals("12-pay-save-", DynamicParamBean.getUniqueKey(12L, "pay", "save"));
    }

    @Test
    void addParamsRecreatesAClearedList() {
        DynamicParamBean bean = new DynamicParamBean();
        bean.setParams(null);
        // addParams creates a new list when the current one is null, so clearing it with
        // setParams(null) does not break later adds.
        bean.addParams(new ParamEntryBean());
        assertEquals(1, bean.getParams().size());
    }

    @Test
    void cloneKeepsItsOwnValues() throws CloneNotSupportedException {
        RiskLogInfo info = new RiskLogInfo();
        info.setRiskLogId(7L);
        info.setScreenIndex(0);
        RiskLogInfo clone = info.clone();
        // Changing the source after cloning leaves the clone's screen index at 0, so that field is
        // not shared.
        info.setScreenIndex(1);
        assertNotSame(info, clone);
        assertEquals(7L, clone.getRiskLogId());
        assertEquals(0, clone.getScreenIndex());
    }

    @Test
    void cacheBeanKeepsEachIdOnce() {
        RiskAmountCacheBean bean = new RiskAmountCacheBean();
        bean.addIds(1L);
        // Duplicates are kept once, both within one call and across calls: 1, 1, 2, 2 gives {1,
        // 2}.
        bean.addAllIds(Arrays.asList(1L, 2L, 2L));
        assertEquals(new HashSet<>(Arrays.asList(1L, 2L)), bean.getIds());
    }

    @Test
    void billListsSurviveZipAndUnzip() {
        List<Long> ids = Arrays.asList(1L, -5L, Long.MAX_VALUE, 1000000123L);
        // Negative ids and Long.MAX_VALUE survive, and list equality shows the order is kept.
        assertEquals(ids, RiskLogHelper.unzipBillList(RiskLogHelper.zipBillList(ids)));
        assertEquals(Collections.emptyList(), RiskLogHelper.unzipBillList(RiskLogHelper.zipBillList(Collections.emptyList())));
        // Text that is not a packed list gives an empty list rather than an exception.
        assertEquals(Collections.emptyList(), RiskLogHelper.unzipBillList("not gzip"));
    }
}
