/*
 * Saves two payment bills, an enabled six-row map from test_paybill fields to fcs_errordata
 * fields, and a disabled map for test_recbill. It checks that ErrorFieldMapHelper builds one error
 * data object per found bill, filling fields through the map and adding set values. It also checks
 * that only the enabled map is found, and that a source field can be found from a destination
 * field.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tmc.fcs.common.Host;

/**
 * An enabled field map turns bills into new fcs_errordata objects.
 */
class ErrorFieldMapHelperTest {

    private DynamicObject bill;

    @BeforeEach
    void start() {
        Host.start();
        DynamicObject org = Host.save("bos_org", "name", "Org A");
        bill = Host.save("test_paybill", "billno", "P-1", "org", org, "amount", new BigDecimal("12.50"), "counterparty", "Shop");
        // P-2 has no amount or counterparty; it is saved but never requested.
        Host.save("test_paybill", "billno", "P-2", "org", org);
        DynamicObject map = Host.create("fcs_errorfield_map", "enable", "1", "srcentity", Host.entity("test_paybill"));
        for (String[] pair : new String[][]{{"billno", "billno"}, {"org", "company"}, {"amount", "debitamount"},
                {"counterparty", "counterparty"}, {"bizdate", "biztime"}, {"", "description"}}) {
            Host.addRow(map, "entry", "srcfield", pair[0], "destfield", pair[1]);
        }
        Host.save(map);
        // A map with enable "0", so look-ups for test_recbill find nothing.
        Host.save("fcs_errorfield_map", "enable", "0", "srcentity", Host.entity("test_recbill"));
    }

    @Test
    void enabledMapTurnsBillsIntoErrorData() {
        Pair<DynamicObject, Map<Long, DynamicObject>> pair = ErrorFieldMapHelper.genErrorData("test_paybill",
                Arrays.asList(bill.getLong("id"), -1L));
        assertEquals(6, pair.getLeft().getDynamicObjectCollection("entry").size());
        assertEquals(1, pair.getRight().size());
        DynamicObject errorData = pair.getRight().get(bill.getLong("id"));
        assertEquals("P-1", errorData.getString("billno"));
        // datatype, billstatus and creator are filled even though no map row names them: the
        // source entity number, A, and the current user.
        assertEquals("test_paybill", errorData.getString("datatype"));
        assertEquals("A", errorData.getString("billstatus"));
        // company holds the org's pk, not the org object.
        assertEquals(bill.getDynamicObject("org").getPkValue(), errorData.get("company"));
        // compareTo ignores scale, so a stored 12.50 equals 12.5.
        assertEquals(0, new BigDecimal("12.5").compareTo((BigDecimal) errorData.get("debitamount")));
        assertEquals("Shop", errorData.getString("counterparty"));
        assertEquals(Host.USER, errorData.getLong("creator"));
        assertNull(errorData.get("description"));
    }

    @Test
    void billNumberIsReadWhenTheMapDoesNotListIt() {
        DynamicObject map = ErrorFieldMapHelper.getErrorFieldMapBySrcEntity("test_paybill");
        // Drops the billno row and saves the map, yet the bill number is still read.
        map.getDynamicObjectCollection("entry").removeIf(entry -> "billno".equals(entry.getString("srcfield")));
        Host.save(map);
        assertEquals("P-1", ErrorFieldMapHelper.genErrorData("test_paybill", Arrays.asList(bill.getLong("id")))
                .getRight().get(bill.getLong("id")).getString("billno"));
    }

    @Test
    void disabledMapIsNotFound() {
        assertEquals("test_paybill", ErrorFieldMapHelper.getErrorFieldMapBySrcEntity("test_paybill")
                .getDynamicObject("srcentity").getString("number"));
        // The disabled map gives null rather than an exception.
        assertNull(ErrorFieldMapHelper.getErrorFieldMapBySrcEntity("test_recbill"));
    }

    @Test
    void sourceFieldIsFoundByDestinationField() {
        DynamicObject map = ErrorFieldMapHelper.getErrorFieldMapBySrcEntity("test_paybill");
        assertEquals("bizdate", ErrorFieldMapHelper.querySrcFieldPropByDestField(map.getDynamicObjectCollection("entry"), "biztime"));
        // A destination field with no map row gives null.
        assertNull(ErrorFieldMapHelper.querySrcFieldPropByDestField(map.getDynamicObjectCollection("entry"), "oppbank"));
    }
}
