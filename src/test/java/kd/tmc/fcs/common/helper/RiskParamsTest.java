/*
 * Checks three risk helper lookups: a risk parameter value by its number, the server path taken
 * from the risk config numbered DEFAULT, and filterOppUnits dropping rows whose account matches a
 * bd_accountbanks number.
 */
package kd.tmc.fcs.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fcs.common.Host;

/**
 * Risk parameters and the server path, and account filtering.
 */
class RiskParamsTest {

    @BeforeEach
    void start() {
        Host.start();
    }

    @Test
    void parameterValueIsFoundByNumber() {
        Host.save("fcs_riskparam", "number", "RiskItemPoolSize", "paramvalue", "4");
        // The value is matched by number, and an unknown number gives null rather than an
        // exception.
        assertEquals("4", RiskChangeServiceHelper.loadRiskParamValue("RiskItemPoolSize"));
        assertNull(RiskChangeServiceHelper.loadRiskParamValue("Nothing"));
    }

    @Test
    void serverPathIsTheDefaultConfigs() {
        // The OTHER config is ignored, because only the config numbered DEFAULT supplies the path.
        Host.save("fcs_riskconfig", "number", "OTHER", "pyserver", "http://localhost:1");
        DynamicObject config = Host.save("fcs_riskconfig", "number", "DEFAULT", "pyserver", "http://localhost:2");
        assertEquals("http://localhost:2", RiskServiceHelper.getRiskServerPath());
        // A path of a single space counts as unset, so the next call throws a KDException with the
        // fixed message instead of returning it.
        config.set("pyserver", " ");
        Host.save(config);
        assertEquals("语义识别的python服务器地址没有配置为空。",
                assertThrows(KDException.class, RiskServiceHelper::getRiskServerPath).getMessage());
    }

    @Test
    void rowsOfOwnAccountsAreDropped() {
        // The blank account number below is saved too, to show that it does not cause
        // blank-account rows to be dropped.
        Host.save("bd_accountbanks", "bankaccountnumber", "6222");
        Host.save("bd_accountbanks", "bankaccountnumber", " ");
        // P-1 pays from the own account 6222 and is dropped. P-2 uses an outside account and P-3 a
        // blank one, and both are kept.
        Host.save("test_paybill", "billno", "P-1", "payaccount", "6222");
        Host.save("test_paybill", "billno", "P-2", "payaccount", "7333");
        Host.save("test_paybill", "billno", "P-3", "payaccount", " ");
        List<DynamicObject> rows = QueryServiceHelper.query("test_paybill", "id,billno,payaccount", new QFilter[0]);
        List<String> kept = RiskServiceHelper.filterOppUnits(rows, "payaccount").stream()
                .map(row -> row.getString("billno")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("P-2", "P-3"), kept);
        List<DynamicObject> none = Collections.emptyList();
        // An empty list is returned as the same instance, not as a new list.
        assertSame(none, RiskServiceHelper.filterOppUnits(none, "payaccount"));
    }
}
