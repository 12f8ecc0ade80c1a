/*
 * Runs one screening end to end as a caller would. It sets a request context, then saves three
 * payment bills, an enabled error field map for test_paybill, two screening items, and a proposal
 * whose rows point at the items. It invokes the proposal on the bill ids and prints the error data
 * marked suspect_trade. It then waits until the run log leaves the process status and prints the
 * run, batch and bill logs. Order matters: each item is saved before its pk is written into a
 * proposal row, and the proposal is invoked only after everything is saved.
 */
package kd.tmc.fcs.common.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fcs.common.helper.RiskServiceHelper;

/**
 * The README's example. A caller plays the host on the stand-in platform: it saves a few payment
 * bills (entity test_paybill of src/test/resources/entities.schema), an error field map and a
 * proposal with two screening items, screens the bills, and prints the suspect error data and the
 * run log.
 */
public class ScreeningExample {

    public static void main(String[] args) throws InterruptedException {
        RequestContext context = new RequestContext();
        context.setCurrUserId(1L);
        context.setTenantId("demo");
        context.setTraceId("trace-1");
        context.setRequestId("request-1");
        RequestContext.set(context);

        // The entity object record whose id and number are test_paybill. srcentity, appbill,
        // flobject, parambill and billentity below all point at it.
        DynamicObject paybill = save(create("bos_entityobject", "id", "test_paybill", "number", "test_paybill"));
        DynamicObject org = save(create("bos_org", "name", "Demo Org"));
        List<Long> billIds = new ArrayList<>();
        // P-001 and P-002 both pay 100, P-003 pays 250, and all three share the same pay and
        // receive accounts and counterparty.
        for (String[] bill : new String[][]{{"P-001", "100"}, {"P-002", "100"}, {"P-003", "250"}}) {
            // The id is read from the object after saving, since save returns the same object it
            // was given.
            billIds.add(save(create("test_paybill", "billno", bill[0], "org", org, "amount", new BigDecimal(bill[1]),
                    "counterparty", "Supplier", "payaccount", "7001", "recaccount", "8001")).getLong("id"));
        }

        // enable is the text "1"; the field map tests show that "0" makes the map not found.
        DynamicObject fieldMap = create("fcs_errorfield_map", "enable", "1", "srcentity", paybill);
        for (String field : new String[]{"billno", "counterparty"}) {
            row(fieldMap, "entry", "srcfield", field, "destfield", field);
        }
        // org maps to company and amount to debitamount, the field the printout reads; billno and
        // counterparty keep their names.
        row(fieldMap, "entry", "srcfield", "org", "destfield", "company");
        row(fieldMap, "entry", "srcfield", "amount", "destfield", "debitamount");
        save(fieldMap);

        DynamicObject interchange = create("fcs_riskdiagitem", "screenitem", "trade_interchange", "appbill", paybill, "checkway", "other");
        // A single filter row on the same bill as appbill, with three parameter rows that each
        // name a field of test_paybill.
        DynamicObject filter = row(interchange, "filterentry", "flobject", paybill);
        for (String[] param : new String[][]{{"payamount", "amount"}, {"recamount", "recamount"}, {"forwardrecaccount", "recaccount"}}) {
            row(filter, "paramentry", "param", param[0], "paramfield", param[1], "parambill", paybill);
        }
        save(interchange);
        // This item has no filter rows, only its screen item and bill.
        DynamicObject tradeAmount = save(create("fcs_riskdiagitem", "screenitem", "trade_amount", "appbill", paybill));
        DynamicObject proposal = create("fcs_riskscreening", "number", "demo", "billentity", paybill);
        DynamicObject type = row(proposal, "entry", "typename", "trade");
        // screensetting holds the saved item's pk, which exists only because the item was saved
        // above.
        row(type, "subentry", "subenable", true, "screenitem", "trade_interchange", "screensetting", interchange.getPkValue(),
                "errordesc", "same amount paid again");
        row(type, "subentry", "subenable", true, "screenitem", "trade_amount", "screensetting", tradeAmount.getPkValue(),
                "errordesc", "unusual amount");
        save(proposal);

        RiskServiceHelper.invokeProposal(billIds, proposal, true);

        System.out.println("Suspect error data:");
        // For each matching record, every sub row of its first entry row prints with its errordesc
        // and errordescdetail. toBigInteger drops the fraction, so 100.00 prints as 100.
        for (DynamicObject data : TmcDataServiceHelper.load("fcs_errordata", "", new QFilter("result", "=", "suspect_trade").toArray())) {
            for (DynamicObject item : data.getDynamicObjectCollection("entry").get(0).getDynamicObjectCollection("subentry")) {
                System.out.println("  " + data.getString("billno") + " " + ((BigDecimal) data.get("debitamount")).toBigInteger() + ": " + item.getString("errordesc")
                        + " (" + item.getString("errordescdetail") + ")");
            }
        }
        // The run log is written in the background: wait until the run has ended.
        while ("process".equals(QueryServiceHelper.queryOne("fcs_risk_log", "execstatus", null).getString("execstatus"))) {
            // Polls every 100 ms. queryOne uses no filter, so it reads a single log row, which
            // here is this run's only one.
            Thread.sleep(100);
        }
        System.out.println("Run log: " + QueryServiceHelper.query("fcs_risk_log", "exectype,execstatus", null));
        // Batch logs are printed per screening item, then bill logs with their run and success
        // counts.
        QueryServiceHelper.query("fcs_riskscreen_log", "screenitem,execres", null).forEach(log -> System.out.println("  batch " + log));
        QueryServiceHelper.query("fcs_riskbill_log", "billno,execres,execnum,successnum", null).forEach(log -> System.out.println("  bill " + log));
    }

    private static DynamicObject create(String entity, Object... fieldsAndValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entity), fieldsAndValues);
    }

    private static DynamicObject row(DynamicObject obj, String entry, Object... fieldsAndValues) {
        return set(obj.getDynamicObjectCollection(entry).addNew(), fieldsAndValues);
    }

    private static DynamicObject set(DynamicObject obj, Object... fieldsAndValues) {
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            obj.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        TmcDataServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }
}
