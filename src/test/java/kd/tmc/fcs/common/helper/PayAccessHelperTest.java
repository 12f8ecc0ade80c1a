/*
 * These tests check PayAccessHelper queries against rows saved through Host, and the licence group
 * check. Each test starts Host, saves the configuration rows it needs (list rules, settings,
 * access rules, records, parameters), then asserts what the helper returns. The bill helper builds
 * a test_paybill with optional head and entry link rows, saves it and reloads it, so getBotpInfo
 * reads the link collections as stored. The setup maps table ids 501 and 502 to entity numbers,
 * and the link tests rely on that mapping to name the source entity.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.Host;

/**
 * The pay access rules on rows saved through the stand-in, and the licence group check.
 */
class PayAccessHelperTest {

    @BeforeEach
    void start() {
        // Runs before every test, ahead of any SQL or save the test issues.
        Host.start();
        // The ids 501 and 502 are the stableid values that bill writes into its head and entry
        // link rows, so getBotpInfo can turn them into test_srcbill and test_srcbill2 through this
        // table.
        Host.sql("INSERT INTO t_meta_tabledefine (ftableid, fentitynumber) VALUES (501, 'test_srcbill'), (502, 'test_srcbill2')");
    }

    /**
     * headLink adds a head link row pointing to table 501, bill 9, and entryLink adds an entry
     * link row pointing to table 502, bill 8. The entry row itself is always added, so only its
     * link collection can be empty.
     */
    private static DynamicObject bill(boolean headLink, boolean entryLink) {
        DynamicObject bill = Host.create("test_paybill", "billno", "P");
        if (headLink) {
            Host.addRow(bill, "billhead_lk", "billhead_lk_stableid", 501L, "billhead_lk_sbillid", 9L);
        }
        DynamicObject entry = Host.addRow(bill, "entry");
        if (entryLink) {
            Host.addRow(entry, "entry_lk", "entry_lk_stableid", 502L, "entry_lk_sbillid", 8L);
        }
        // Reloading by the saved primary key gives back the bill with its ids and link rows as
        // persisted, which is what the helper reads.
        return TmcDataServiceHelper.loadSingleFromCache(Host.save(bill).getPkValue(), "test_paybill");
    }

    @Test
    @SuppressWarnings("unchecked")
    void linkRowsOfHeadAndEntriesAreCollected() {
        DynamicObject both = bill(true, true);
        Map<String, Object> info = PayAccessHelper.getBotpInfo(both);
        assertEquals(true, info.get("isBotp"));
        // lkList names each link collection that has rows, with the head link first and the entry
        // link second.
        assertEquals(Arrays.asList("billhead_lk", "entry_lk"), info.get("lkList"));
        Map<String, Object> lkinfo = (Map<String, Object>) info.get("lkinfo");
        // With both links present, the source comes from the head link: 501 resolves to
        // test_srcbill, not to the entry link's test_srcbill2.
        assertEquals("test_srcbill", lkinfo.get("srcEntityNumber"));
        assertEquals("entry", lkinfo.get("entryName"));
        // Both link keys map to one shared list that holds the head and entry link rows together,
        // hence a size of 2 and the same instance below.
        assertEquals(2, ((List<DynamicObject>) lkinfo.get("billhead_lk")).size());
        assertSame(lkinfo.get("billhead_lk"), lkinfo.get("entry_lk"));

        Map<String, Object> entryOnly = (Map<String, Object>) PayAccessHelper.getBotpInfo(bill(false, true)).get("lkinfo");
        // With no head link, the source entity is taken from the entry link, so 502 resolves to
        // test_srcbill2.
        assertEquals("test_srcbill2", entryOnly.get("srcEntityNumber"));

        DynamicObject none = bill(false, false);
        // The result is keyed by each bill's primary key, and a bill without links still gets its
        // own entry, so the map has 2 entries.
        Map<Object, Object> infos = PayAccessHelper.getBotpInfos(new DynamicObject[]{both, none});
        Map<String, Object> noLinks = (Map<String, Object>) infos.get(none.getPkValue());
        assertEquals(false, noLinks.get("isBotp"));
        // Without links, lkinfo is an empty map rather than null.
        assertEquals(Collections.emptyMap(), noLinks.get("lkinfo"));
        assertEquals(2, infos.size());
    }

    @Test
    void onlyEnabledListRowsAreFound() {
        // Both blacklist rows name a destination entity, but only the test_paybill row is enabled.
        Host.save("fcs_payaccess_blacklist", "destentity", Host.entity("test_paybill"), "enable", "1");
        Host.save("fcs_payaccess_blacklist", "destentity", Host.entity("test_recbill"), "enable", "0");
        assertTrue(PayAccessHelper.isInBlackList("test_paybill"));
        assertFalse(PayAccessHelper.isInBlackList("test_recbill"));
        // Asking for both entities returns only the enabled row, so the count is 1.
        assertEquals(1, PayAccessHelper.queryWhiteOrBlackListByEntity(new HashSet<>(Arrays.asList("test_paybill", "test_recbill")),
                "fcs_payaccess_blacklist").size());

        // Both access rules are enabled, so only the whitelist rows' own enable flags differ.
        DynamicObject white = Host.save("fcs_payaccess", "enable", "1");
        DynamicObject grey = Host.save("fcs_payaccess", "enable", "1");
        Host.save("fcs_repeatctrl_whitelist", "payaccess", white, "enable", "1");
        Host.save("fcs_repeatctrl_whitelist", "payaccess", grey, "enable", "0");
        // The whitelist check follows the enable flag of the whitelist row that points at the
        // rule.
        assertTrue(PayAccessHelper.isInWhiteList(white.getPkValue()));
        assertFalse(PayAccessHelper.isInWhiteList(grey.getPkValue()));
    }

    @Test
    void settingsFlagsComeFromTheEnabledSetting() {
        // The setting is disabled, so its true flags are ignored: there is no node and every flag
        // reads false.
        Host.save("fcs_payaccess_set", "enable", "0", "isfulllink", true, "apipass", true, "async", true);
        assertNull(PayAccessHelper.getPayAccessNode());
        assertFalse(PayAccessHelper.isFullNodeCtrl() || PayAccessHelper.isApiPass() || PayAccessHelper.isAsync()
                || PayAccessHelper.isAsyncValid());

        // This enabled setting leaves async unset, so both isAsync and isAsyncValid come back
        // false.
        Host.save("fcs_payaccess_set", "enable", "1", "isfulllink", true, "apipass", true);
        assertTrue(PayAccessHelper.isFullNodeCtrl());
        assertTrue(PayAccessHelper.isApiPass());
        assertFalse(PayAccessHelper.isAsync());
        assertFalse(PayAccessHelper.isAsyncValid());
    }

    @Test
    void rulesAreFoundBySourceOrDestinationLeavingOutGivenIds() {
        // The four rules are: in (test_srcbill to test_paybill), out (from test_paybill), a
        // disabled rule into test_paybill, and an enabled rule that never involves test_paybill.
        DynamicObject in = Host.save("fcs_payaccess", "srcentity", Host.entity("test_srcbill"), "destentity", Host.entity("test_paybill"), "enable", "1");
        DynamicObject out = Host.save("fcs_payaccess", "srcentity", Host.entity("test_paybill"), "destentity", Host.entity("test_recbill"), "enable", "1");
        Host.save("fcs_payaccess", "destentity", Host.entity("test_paybill"), "enable", "0");
        Host.save("fcs_payaccess", "srcentity", Host.entity("test_srcbill"), "destentity", Host.entity("test_recbill"), "enable", "1");

        // The set form matches test_paybill at either end, so in and out are returned, while the
        // disabled and unrelated rules are not.
        assertEquals(new HashSet<>(Arrays.asList(in.getPkValue(), out.getPkValue())),
                PayAccessHelper.getPayAccessInfo(Collections.singleton("test_paybill"), new HashSet<>()).keySet());
        // Ids passed in the second argument are left out, so passing in's id leaves only out.
        assertEquals(Collections.singleton(out.getPkValue()),
                PayAccessHelper.getPayAccessInfo(Collections.singleton("test_paybill"), Collections.singleton(in.getPkValue())).keySet());
        // The single-entity form matches the destination only, so only in is returned.
        assertEquals(Collections.singleton(in.getPkValue()), PayAccessHelper.getPayAccessInfo("test_paybill").keySet());
    }

    @Test
    void recordsAndParametersAreReadByTheirKeys() {
        DynamicObject first = Host.save("test_paybill", "billno", "P-1");
        DynamicObject second = Host.save("test_paybill", "billno", "P-2");
        // first gets two records. The record with destination -1 matches neither bill passed
        // below.
        Host.save("fcs_payaccess_record", "destbillpkid", first.getLong("id"), "srcbillpkid", "11");
        Host.save("fcs_payaccess_record", "destbillpkid", first.getLong("id"), "srcbillpkid", "12");
        Host.save("fcs_payaccess_record", "destbillpkid", -1L, "srcbillpkid", "13");

        Pair<Map<Long, List<DynamicObject>>, List<String>> records = PayAccessHelper.getPayAccessRecordByDestBills(
                new DynamicObject[]{first, second});
        // second has no records, so it gets no key at all rather than an empty list.
        assertEquals(Collections.singleton(first.getLong("id")), records.getLeft().keySet());
        assertEquals(2, records.getLeft().get(first.getLong("id")).size());
        // The right side lists the srcbillpkid values of the records found, here 11 then 12.
        assertEquals(Arrays.asList("11", "12"), records.getRight());
        assertTrue(PayAccessHelper.getPayAccessRecord(first.getLong("id")) != null);
        // A bill without records gives null.
        assertNull(PayAccessHelper.getPayAccessRecord(second.getLong("id")));

        // Only test_paybill is registered as a main entity, so test_recbill below yields null.
        Host.save("bos_billmainentity", "number", "test_paybill");
        assertEquals("test_paybill", PayAccessHelper.getMainEntityInfo("test_paybill").getString("number"));
        assertNull(PayAccessHelper.getMainEntityInfo("test_recbill"));
        Host.save("fcs_payaccess_newparam", "number", "NEW_PARAM", "param", "{\"on\":true}");
        assertEquals("{\"on\":true}", PayAccessHelper.getPayaccessNewParam());
        // The key is a fixed string.
        assertEquals("request.src.entity", PayAccessHelper.getRedisKey());
    }

    @Test
    void theLicenceGroupCheckIsRefused() {
        // In this test environment the group check reports no licence.
        assertFalse(LicenseCheckHelper.checkUserInProGPTFas().getHasLicense());
    }
}
