/*
 * Checks the look-ups of the risk enums. Value strings map to the constants themselves, and
 * unknown or null values give null. The boolean checks treat null as no match. Names and texts
 * come back as the localized Chinese texts, and the risk level image URL is built from a system
 * property.
 */
package kd.tmc.fcs.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.tmc.fcs.common.enums.BillBalanceMapEnum;
import kd.tmc.fcs.common.enums.RiskCheckScopeEnum;
import kd.tmc.fcs.common.enums.RiskExecStatusEnum;
import kd.tmc.fcs.common.enums.RiskExecTypeEnum;
import kd.tmc.fcs.common.enums.RiskLevelEnum;
import kd.tmc.fcs.common.enums.RiskResultEnum;
import kd.tmc.fcs.common.enums.ScreenItemEnum;

/**
 * Enum look-ups and texts.
 */
class EnumsTest {

    @Test
    void valuesMapToConstantsAndUnknownValuesToNull() {
        // assertSame shows the look-up returns the constant itself, so callers may compare results
        // with ==.
        assertSame(BillBalanceMapEnum.ID, BillBalanceMapEnum.getEnum("id"));
        assertEquals("accountbank", BillBalanceMapEnum.getEnum("id").getDefValue());
        // An unknown value gives null rather than an exception, so callers must check the result.
        assertNull(BillBalanceMapEnum.getEnum("nothing"));
        assertSame(RiskCheckScopeEnum.OTHER, RiskCheckScopeEnum.getEnumByValue("other"));
        assertNull(RiskCheckScopeEnum.getEnumByValue(null));
        assertSame(RiskExecTypeEnum.AUTO, RiskExecTypeEnum.getEnum("auto"));
        assertSame(RiskResultEnum.SHAM_TRADE, RiskResultEnum.getEnum("sham_trade"));
        assertNull(RiskResultEnum.getEnum("other"));
        assertSame(ScreenItemEnum.TRADE_INTERCHANGE, ScreenItemEnum.getEnumByValue("trade_interchange"));
        assertNull(ScreenItemEnum.getEnumByValue("nothing"));
    }

    @Test
    void checksTakeNullAsNoMatch() {
        assertTrue(RiskExecTypeEnum.isHandle("handle"));
        // A null value is answered with false, not with a NullPointerException.
        assertFalse(RiskExecTypeEnum.isAuto(null));
        assertTrue(RiskResultEnum.isSuspect_trade("suspect_trade"));
        assertFalse(RiskResultEnum.isNormal_trade(null));
    }

    @Test
    void namesAreTheLocalizedTexts() {
        // This enum's name is a resource object that must be loaded with loadKDString, while the
        // other enums return plain strings.
        assertEquals("单据ID字段", BillBalanceMapEnum.ID.getName().loadKDString());
        assertEquals("应用单据范围及其他", RiskCheckScopeEnum.getName("other"));
        // getName by value string returns null for an unknown value, like the enum look-ups.
        assertNull(RiskCheckScopeEnum.getName("nothing"));
        assertEquals("成功", RiskExecStatusEnum.SUCCESS.getName());
        assertEquals("自动执行", RiskExecTypeEnum.AUTO.getName());
        assertEquals("高风险", RiskLevelEnum.HIGH_RISK.getText());
        assertEquals("疑似虚假交易", RiskResultEnum.SUSPECT_TRADE.getName());
        assertEquals("筛查收付款双方是否存在划来划去", ScreenItemEnum.getName("trade_interchange"));
        assertNull(ScreenItemEnum.getName(null));
    }

    @Test
    void riskLevelImageUrlComesFromTheSetting() {
        // The expected URL is the property value followed by the icon path, so the property must
        // be set before the call. Clearing it in finally keeps it from leaking into later tests in
        // the same JVM.
        System.setProperty("kd.image.url", "http://localhost:9000/img");
        try {
            assertEquals("http://localhost:9000/img/icons/pc/other/cwy_dfx.png", RiskLevelEnum.LOW_RISK.getBackgroundImgUrl());
        } finally {
            System.clearProperty("kd.image.url");
        }
    }
}
