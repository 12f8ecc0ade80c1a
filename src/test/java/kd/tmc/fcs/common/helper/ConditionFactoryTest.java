/*
 * Saves three payment bills, each with one entry row of the same amount: two under Org A with 50
 * and 500 and one under Org B with 900. It builds a ConditionFactory from CRCondition JSON, then
 * checks which bill ids, entry amounts and rows pass. The last test checks how ConditionHelper
 * writes a condition's description into a model field.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.PlainDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fcs.common.Host;

/**
 * Condition evaluation on bills saved through the stand-in, and the condition's description.
 */
class ConditionFactoryTest {

    /**
     * Ids of the bills for 50 (Org A), 500 (Org A) and 900 (Org B), filled anew before each test.
     */
    private long small;
    private long large;
    private long other;
    private Set<Long> ids;

    @BeforeEach
    void start() {
        Host.start();
        DynamicObject orgA = Host.save("bos_org", "name", "Org A");
        DynamicObject orgB = Host.save("bos_org", "name", "Org B");
        small = bill("S", orgA, "50", "Shop");
        large = bill("L", orgA, "500", "Shop");
        other = bill("O", orgB, "900", "Bank");
        ids = new HashSet<>(Arrays.asList(small, large, other));
    }

    /**
     * The single entry row repeats the bill amount, so per-entry results can be checked against
     * bill amounts.
     */
    private static long bill(String billno, DynamicObject org, String amount, String counterparty) {
        DynamicObject bill = Host.create("test_paybill", "billno", billno, "org", org, "amount", new BigDecimal(amount),
                "counterparty", counterparty);
        Host.addRow(bill, "entry", "entryamount", new BigDecimal(amount));
        return Host.save(bill).getLong("id");
    }

    /**
     * Serializes a condition as a form would store it: an optional expression, a description, and
     * at most one grid row, added only when gridField is set.
     */
    static String condition(String expression, String gridField, String compare, Object value, String desc) {
        CRCondition condition = new CRCondition();
        condition.setExpression(expression);
        condition.setExprDesc(desc);
        if (gridField != null) {
            CRCondition.GridRow row = new CRCondition.GridRow();
            row.setField(gridField);
            row.setCompare(compare);
            row.setValue(value);
            condition.getGridRows().add(row);
        }
        return SerializationUtils.toJsonString(condition);
    }

    private static ConditionFactory factory(String json) {
        ConditionFactory factory = new ConditionFactory();
        // init gets the object read back from JSON, so the factory sees only what survives
        // serialization.
        factory.init(SerializationUtils.fromJsonString(json, CRCondition.class), "test_paybill");
        return factory;
    }

    @Test
    void noConditionKeepsEveryBill() {
        // A blank expression with no grid rows counts as no condition.
        ConditionFactory factory = factory(condition(" ", null, null, null, ""));
        assertTrue(factory.isExpressionExecuter());
        // With no condition the same set instance comes back unfiltered.
        assertSame(ids, factory.runCondition(ids));
        // One amount per entry row, three in all, since nothing is filtered out.
        assertEquals(3, factory.runCondition(ids, "entry.entryamount", "entry.id").size());
        assertTrue(factory.isMatchCondition(QueryServiceHelper.query("test_paybill", "id", new QFilter[0]).get(0)));
    }

    @Test
    void gridFiltersAloneAreLeftToTheDatabase() {
        ConditionFactory factory = factory(condition(null, "org.name", "=", "Org A", "org"));
        assertEquals(new HashSet<>(Arrays.asList(small, large)), factory.runCondition(ids));
        // Results stay within the given ids. With small and other as input, only small remains,
        // since other belongs to Org B.
        assertEquals(new HashSet<>(Arrays.asList(small)), factory.runCondition(new HashSet<>(Arrays.asList(small, other))));
    }

    @Test
    void expressionAndGridFiltersAreEvaluatedOnEachRow() {
        // Traced: small fails amount > 100 at 50, other fails the org test as Org B, and large
        // passes with 500, Org A and Shop. Only large remains.
        ConditionFactory factory = factory(condition("amount > 100 && org.name != 'Org B'", "counterparty", "in",
                Arrays.asList("Shop", "Post"), "large"));
        // With an expression present this reports false; the no-condition case above reports true.
        assertFalse(factory.isExpressionExecuter());
        assertEquals(new HashSet<>(Arrays.asList(large)), factory.runCondition(ids));

        Map<String, BigDecimal> amounts = factory.runCondition(ids, "entry.entryamount", "entry.id");
        assertEquals(1, amounts.size());
        // compareTo ignores scale, so a stored 500.00 still equals 500.
        assertEquals(0, new BigDecimal("500").compareTo(amounts.values().iterator().next()));

        // Each queried row carries every field the condition reads, and only large matches.
        for (DynamicObject row : QueryServiceHelper.query("test_paybill", "id,amount,counterparty,org.name", new QFilter[0])) {
            assertEquals(row.getLong("id") == large, factory.isMatchCondition(row));
        }
    }

    @Test
    void longDescriptionsAreCut() {
        PlainDataModel model = new PlainDataModel();
        ConditionHelper.setFilterDescribe(condition(null, null, null, null, "amount > 100"), model);
        // A short description is copied as it is into bizfilter.
        assertEquals("amount > 100", model.getValue("bizfilter"));
        String desc = "0123456789".repeat(6);
        ConditionHelper.setFilterDescribe(condition(null, null, null, null, desc), model);
        // A 60-character description is cut to its first 40 characters plus six dots.
        assertEquals(desc.substring(0, 40) + "......", model.getValue("bizfilter"));
    }
}
