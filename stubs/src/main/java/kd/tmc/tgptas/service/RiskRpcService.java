package kd.tmc.tgptas.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.risk.RiskItemResult;
import kd.tmc.fbp.common.risk.RiskRpcResp;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * Plain stand-in for the remote screening service of the tgptas application, which DispatchServiceHelper
 * reaches by name. It does no analysis: for a screening config that names a screening item it gives
 * one result per bill it is sent (bills, or bill ids of the config's application bill), with the
 * bill's id and number and a detail naming the item; for a config with no item it fails.
 */
public class RiskRpcService {

    public RiskRpcResp invokeRpc(List<?> bills, DynamicObject detailConfig) {
        String item = detailConfig.getString("screenitem");
        if (EmptyUtil.isBlank(item)) {
            return new RiskRpcResp("fail", "screening config " + detailConfig.getPkValue() + " names no screening item", null);
        }
        DynamicObject appBill = detailConfig.getDynamicObject("appbill");
        Map<Object, String> numbers = appBill == null || bills.isEmpty() || bills.get(0) instanceof DynamicObject ? Map.of()
                : QueryServiceHelper.query(appBill.getString("number"), "id,billno", new QFilter("id", "in", bills).toArray())
                .stream().collect(Collectors.toMap(row -> row.get("id"), row -> String.valueOf(row.get("billno"))));
        List<RiskItemResult> results = new ArrayList<>();
        for (Object bill : bills) {
            RiskItemResult result = new RiskItemResult();
            if (bill instanceof DynamicObject) {
                result.setBillId(((DynamicObject) bill).getLong("id"));
                result.setBillNo(((DynamicObject) bill).getString("billno"));
            } else {
                result.setBillId(((Number) bill).longValue());
                result.setBillNo(numbers.get(bill));
            }
            result.setErrorDescDetail(item + " flags bill " + result.getBillNo() + " (id " + result.getBillId() + ")");
            results.add(result);
        }
        return new RiskRpcResp("success", null, results);
    }
}
