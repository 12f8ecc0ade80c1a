/*
 * Builds screening items with filter rows and parameter rows, then saves and reloads them. It
 * checks the configs derived from the parameter rows: the select lists of GaussianConfig,
 * ProPhetConfig and RelationShipConfig, and the list of TradeInterChangeConfig built per filter
 * row. The configs are always built from the reloaded object, so they see the rows as stored.
 */
package kd.tmc.fcs.common.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.Host;

/**
 * Scheme parameter configs and trade interchange configs, from screening items saved through the
 * stand-in.
 */
class SchemeConfigsTest {

    @BeforeEach
    void start() {
        Host.start();
    }

    /**
     * A null bill leaves parambill empty. Otherwise the bill's entity object is loaded, or saved
     * first if it is missing.
     */
    private static void param(DynamicObject filter, String param, String field, String bill) {
        Host.addRow(filter, "paramentry", "param", param, "paramfield", field, "parambill", bill == null ? null : Host.entity(bill));
    }

    private static DynamicObject reload(DynamicObject item) {
        // Saving and then loading by pk gives the configs stored rows, with parambill as a loaded
        // object rather than the in-memory one.
        return TmcDataServiceHelper.loadSingleFromCache(Host.save(item).getPkValue(), "fcs_riskdiagitem");
    }

    @Test
    void parameterRowsBecomeSelectLists() {
        DynamicObject item = Host.create("fcs_riskdiagitem", "screenitem", "trade_amount");
        DynamicObject filter = Host.addRow(item, "filterentry");
        param(filter, "srcAmount", "amount", null);
        param(filter, "colAmount", "recamount", null);
        param(filter, "srcOrg", "org", null);
        param(filter, "srcAcctBank", "payacct", null);
        param(filter, "srcDate", "bizdate", null);
        param(filter, "rejectAcctBank", "recaccount", null);
        param(filter, "orgCheckLeft", "org", null);
        param(filter, "orgCheckRight", "recorg", null);
        param(filter, "acctBankObjReject", "recaccount", null);
        param(filter, "relationShipField", "relfield", "test_relation");
        // Only the first filter row's parameter rows feed the select-list configs.
        DynamicObjectCollection params = reload(item).getDynamicObjectCollection("filterentry").get(0)
                .getDynamicObjectCollection("paramentry");

        GaussianConfig gaussian = GaussianConfig.buildParam(params);
        // After id,billno come the fields of srcAmount, srcOrg, srcAcctBank and rejectAcctBank, in
        // that order. org and payacct get a .id suffix, while recaccount stays plain.
        assertEquals("id,billno,amount,org.id,payacct.id,recaccount", gaussian.getSelectSrc());
        // The compared side takes only id plus the colAmount field.
        assertEquals("id,recamount", gaussian.getSelectCol());
        // ProPhetConfig omits the amount and uses its own order: srcDate, rejectAcctBank, then
        // srcAcctBank and srcOrg with .id suffixes.
        assertEquals("id,billno,bizdate,recaccount,payacct.id,org.id", ProPhetConfig.buildParam(params).getSelectSrc());
        RelationShipConfig self = RelationShipConfig.buildSelfParam(params);
        // The self list reads both orgCheck fields without suffix. The relationship is the number
        // of the relationShipField row's bill.
        assertEquals("id,billno,org,recorg", self.getSelectForSelf());
        assertEquals("test_relation", self.getRelationShip());
        RelationShipConfig both = RelationShipConfig.buildBothParam(params);
        // For both sides, the own side takes orgCheckLeft. The other side takes orgCheckRight plus
        // the acctBankObjReject field.
        assertEquals("id,billno,org", both.getSelectForBothSelf());
        assertEquals("id,recorg,recaccount", both.getSelectForBothObj());
    }

    @Test
    void eachFilterRowOfAnOtherScopeItemBecomesOneConfig() {
        DynamicObject item = Host.create("fcs_riskdiagitem", "screenitem", "trade_interchange",
                "appbill", Host.entity("test_paybill"), "checkway", "other");
        DynamicObject same = Host.addRow(item, "filterentry", "flobject", Host.entity("test_paybill"), "flcondition_tag", "{}");
        param(same, "forwardpayaccount", "payaccount", "test_paybill");
        param(same, "forwardrecaccount", "recaccount", null);
        param(same, "payamount", "amount", "test_paybill");
        param(same, "reversepayaccount", "recaccount", "test_paybill");
        param(same, "recamount", "recamount", "test_paybill");
        DynamicObject split = Host.addRow(item, "filterentry", "flobject", Host.entity("test_recbill"));
        param(split, "payamount", "amount", "test_paybill");
        param(split, "recamount", "recamount", "test_recbill");

        List<TradeInterChangeConfig> configs = TradeInterChangeConfig.loadFromDynamicObject(reload(item));
        // One config per filter row, in row order.
        assertEquals(2, configs.size());
        TradeInterChangeConfig config = configs.get(0);
        assertEquals("test_paybill", config.getBillNumber());
        // All three are test_paybill here because appbill, flobject and the bills of the first
        // row's parameters all are.
        assertEquals("test_paybill", config.getCheckNumber());
        assertEquals("test_paybill", config.getForwardEntity());
        // The flcondition_tag text is carried over unchanged.
        assertEquals("{}", config.getFilterCondition());
        assertTrue(config.isSameBill());
        // Forward fields form a set of field names, so repeats collapse. The recaccount row has no
        // bill yet still counts.
        assertEquals(new HashSet<>(Arrays.asList("payaccount", "recaccount", "amount", "recamount")), config.getForwardField());
        // The reverse set lacks payaccount, the field of forwardpayaccount.
        assertEquals(new HashSet<>(Arrays.asList("recaccount", "amount", "recamount")), config.getReverseField());
        assertFalse(configs.get(1).isSameBill());
        // In the second row only amount, whose bill is test_paybill, goes forward. recamount,
        // whose bill is test_recbill, does not.
        assertEquals(new HashSet<>(Arrays.asList("amount")), configs.get(1).getForwardField());
    }

    @Test
    void onlyTheOtherCheckWayGivesConfigs() {
        // With checkway content and no screen item, no configs are made even though a filter row
        // exists.
        DynamicObject item = Host.create("fcs_riskdiagitem", "appbill", Host.entity("test_paybill"), "checkway", "content");
        Host.addRow(item, "filterentry", "flobject", Host.entity("test_paybill"));
        assertTrue(TradeInterChangeConfig.loadFromDynamicObject(reload(item)).isEmpty());
    }
}
