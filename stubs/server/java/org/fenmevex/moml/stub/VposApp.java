// Stand-in for the card-payment app behind vpos_app://vpos (billing): answers a request Intent from its
// extras, as the app hands a result back. It declines (unpaid) unless a test's own call sets it to pay.
package org.fenmevex.moml.stub;

import android.app.Activity;
import android.app.Instrumentation.ActivityResult;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VposApp {
    private static boolean pay;
    private static int approvals;
    /** Approval numbers of payments (S0) not cancelled yet, with their amounts. */
    private static final Map<String, String> payments = new HashMap<>();

    /** true: requests that are well formed are approved; false (the start) declines them. */
    public static void setPay(boolean approve) {
        pay = approve;
    }

    /**
     * RESULT_OK with an approval number for an approved request; RESULT_CANCELED with the error code
     * otherwise: 5002 without an amount, 8324 when declined, 8325 for a cancel (S1) of no open
     * payment of that approval number (byOrgAuth) and amount.
     */
    public static ActivityResult answer(Intent request) {
        String amount = request.getStringExtra("byAmt");
        boolean cancel = "S1".equals(request.getStringExtra("byTran"));
        Intent result = new Intent();
        result.putExtra("byActive", request.getStringExtra("byActive"));
        result.putExtra("Tran", request.getStringExtra("byTran"));
        result.putExtra("Install", request.getStringExtra("byInstall"));
        result.putExtra("AmountNum", amount);
        result.putExtra("TaxNum", request.getStringExtra("byTaxAmt"));
        String code = "0000";
        if (amount == null || !amount.matches("[0-9]*[1-9][0-9]*")) {
            code = "5002";
        } else if (!pay) {
            code = "8324";
        } else if (cancel && !amount.equals(payments.remove(request.getStringExtra("byOrgAuth")))) {
            code = "8325";
        }
        result.putExtra("rErrCode", code);
        if (!code.equals("0000")) {
            result.putExtra("LEDMessage", "declined " + code);
            return new ActivityResult(Activity.RESULT_CANCELED, result);
        }
        Date now = new Date();
        String authNo = String.format(Locale.US, "%08d", ++approvals);
        result.putExtra("LEDCode", "00");
        result.putExtra("LEDMessage", "approved");
        result.putExtra("Authno", authNo);
        result.putExtra("SevDateTime", Long.parseLong(new SimpleDateFormat("yyMMddHHmmss", Locale.US).format(now)));
        result.putExtra("VANUnqTranNum", request.getStringExtra("byTID") + authNo);
        if (!cancel) {
            payments.put(authNo, amount);
        }
        return new ActivityResult(Activity.RESULT_OK, result);
    }
}
