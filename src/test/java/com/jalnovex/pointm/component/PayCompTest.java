/*
 * Robolectric tests that call PayComp through page scripts, covering three areas: JSON builders
 * that read query strings, the kiosk order book in AppDatabase, and card payments through the
 * VposApp payment app. Before each test, external storage is marked mounted, the payment app is
 * set to decline, and the database instance is closed and reopened for this application with its
 * order and pay tables emptied. Calls that answer through a callback name function.show, which
 * writes result.text; shown waits for that text. For payments, acceptPay and cancelPay start an
 * activity for result; answerPayment has VposApp answer that intent and delivers the result back
 * to the activity, then returns the callback text.
 */
package com.jalnovex.pointm.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation.ActivityResult;
import android.content.Intent;
import android.os.Environment;

import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.StandInApp;
import com.jalnovex.pointm.data.AppDatabase;
import com.jalnovex.pointm.data.dao.KioskOrderDao;

import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.stub.VposApp;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** PayComp as MainActivity registers it, called from the stand-in application's scripts. */
@RunWith(RobolectricTestRunner.class)
public class PayCompTest {
    /**
     * Builds an order into the script variable j: two items split by ``, Latte 2 × 4000 and Bagel
     * 1 × 3000, with a Shot add-item of 500 on item 10; the card amount 11500 is 8000 + 3000 +
     * 500.
     */
    private static final String ORDER = "j = PayComp.makeKioskOrderJsonData(0, 'orderSeqId=S1&storeName=Cafe%20M',"
            + " 'itemId=10&itemName=Latte&count=2&itemPrice=4000``itemId=11&itemName=Bagel&count=1&itemPrice=3000',"
            + " 'itemId=10&addItemName=Shot&cnt=1&price=500', 'byTranSerial=101010&cardAmount=11500&authNum=00000001',"
            + " 'addPoint=11', 'addStamp=1')";
    /**
     * The current day in local time, in the same yyyyMMdd form that getSales and the backup file
     * name use.
     */
    private static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    private MainActivity activity;
    private MOMLUIObject root;
    private KioskOrderDao orders;

    @Before
    public void start() throws Exception {
        // Marks external storage mounted for the code under test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The payment app declines until a test calls setPay(true);
        // unpaidPaymentIsReportedAndNotKept relies on this.
        VposApp.setPay(false);
        // Each test's application gets its own database.
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        activity = StandInApp.start().get();
        root = activity.getMomlView().getRoot();
        orders = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).kioskOrderDao();
        // The tables are emptied so rows from earlier tests cannot show up in listings or lookups.
        orders.deleteAll();
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).payDao().deleteAll();
    }

    private String run(String script) {
        return StandInApp.run(root, script);
    }

    /** What the last callback to function.show was given, once one came. */
    private String shown() throws InterruptedException {
        // Fails the test if no callback text appears within the wait; trim drops the spaces the
        // show function leaves.
        assertTrue(waitFor(() -> !run("result.text").isEmpty()));
        return run("result.text").trim();
    }

    /** As StandInApp.waitFor, but the app's time passes too (getSales calls back after 100 ms). */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds, each sleeping 10 ms and advancing the looper 20 ms: about 5 s of
        // real time and 10 s of app time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return condition.getAsBoolean();
    }

    private String status(String orderSeqId) {
        // Reads the first row for the id; throws if there is none.
        return orders.loadOrderDataByOrderSeqId(orderSeqId).get(0).orderStatus;
    }

    /** Whether S1's item (or its add-item) is marked served. */
    private boolean served(int item, int addItem) {
        try {
            JSONObject served = new JSONObject(run("PayComp.getSaleRaw('S1')")).getJSONArray("orderItems").getJSONObject(item);
            // An addItem of -1 reads the item itself rather than one of its add-items.
            if (addItem >= 0) served = served.getJSONArray("addItems").getJSONObject(addItem);
            return "Y".equals(served.optString("served"));
        } catch (Exception e) {
            // A missing sale gives "", which cannot be parsed, so the failure shows up as an
            // assertion error.
            throw new AssertionError(e);
        }
    }

    /** The payment stand-in answers the request PayComp started; returns what the callback got. */
    private String answerPayment() throws InterruptedException {
        // Takes the pending request, so a later call sees only requests started after this one.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("vpos_app://vpos", request.intent.getDataString());
        ActivityResult answer = VposApp.answer(request.intent);
        // Cleared before the result is delivered, so shown waits for this callback and not an
        // older one.
        run("result.text = ''");
        // Delivers the answer as the activity's result for that request, which runs PayComp's
        // callback.
        shadowOf(activity).receiveResult(request.intent, answer.getResultCode(), answer.getResultData());
        return shown();
    }

    @Test
    public void jsonBuildersReadQueryStrings() throws Exception {
        run(ORDER);
        JSONObject order = new JSONObject(run("j"));
        // %20 in the query string is decoded to a space.
        assertEquals("Cafe M", order.getJSONObject("orderInfo").getString("storeName"));
        JSONArray items = order.getJSONArray("orderItems");
        assertEquals(2, items.length());
        // The add-item goes to item 0 because its itemId 10 matches; item 1 gets an empty addItems
        // array.
        assertEquals("Shot", items.getJSONObject(0).getJSONArray("addItems").getJSONObject(0).getString("addItemName"));
        assertEquals(0, items.getJSONObject(1).getJSONArray("addItems").length());
        // The byTranSerial parameter comes out as payTranSerial.
        assertEquals("101010", order.getJSONObject("payInfo").getString("payTranSerial"));
        assertEquals(11, order.getJSONObject("point").getInt("addPoint"));

        JSONObject cancel = new JSONObject(run("PayComp.makeCancelPayJsonData('orderSeqId=S1&payType=CP', 'authNum=00000001&byTranSerial=101010')"));
        assertEquals("CP", cancel.getJSONObject("orderInfo").getString("payType"));
        assertEquals("101010", cancel.getJSONObject("payInfo").getString("payTranSerial"));
        // Without order items there is no order.
        assertEquals("", run("PayComp.makeKioskOrderJsonData(0, 'orderSeqId=S2', '', '', '', '', '')"));
    }

    @Test
    public void finishedOrdersAreFoundByIdAndListedByPeriod() throws Exception {
        // An order finished with empty JSON does not appear in the listing below, which counts one
        // order.
        run("PayComp.finishKioskOrder('S0', 'PP', '')");
        run(ORDER);
        run("PayComp.finishKioskOrder('S1', 'PP', j)");
        // The raw sale is exactly the JSON that was passed in.
        assertEquals(run("j"), run("PayComp.getSaleRaw('S1')"));
        JSONObject sale = new JSONObject(run("PayComp.getSale('S1')"));
        // getSale adds the order's sequence id as payCreditId and its database row id as id.
        assertEquals("S1", sale.getString("payCreditId"));
        assertEquals(orders.loadOrderDataByOrderSeqId("S1").get(0).id, sale.getLong("id"));
        assertEquals("Latte", sale.getJSONArray("orderItems").getJSONObject(0).getString("itemName"));

        // Answers through the callback, after the delay that waitFor allows for.
        run("PayComp.getSales('" + TODAY + "', '" + TODAY + "', 'function.show')");
        JSONArray listed = new JSONObject(shown()).getJSONArray("orders");
        assertEquals(1, listed.length());
        assertEquals("S1", listed.getJSONObject(0).getString("orderSeqId"));
        // O is the status a new order gets, as AppDatabaseTest also finds.
        assertEquals("O", listed.getJSONObject(0).getString("orderStatus"));

        // A missing sale and an empty period give "".
        assertEquals("", run("PayComp.getSale('S9')"));
        assertEquals("", run("PayComp.getSaleRaw('S9')"));
        // A marker value, so the wait can tell an empty answer apart from no answer at all.
        run("result.text = 'waiting'");
        run("PayComp.getSales('20000101', '20000101', 'function.show')");
        assertTrue(waitFor(() -> !run("result.text").equals("waiting")));
        assertEquals("", run("result.text").trim());
    }

    @Test
    public void salesChangeStatusAndItemsAreServed() throws Exception {
        run(ORDER);
        run("PayComp.finishKioskOrder('S1', 'PP', j)");
        // Each status change is applied asynchronously, so every change is polled for.
        run("PayComp.cancelSale('S1')");
        assertTrue(StandInApp.waitFor(() -> status("S1").equals("C")));
        run("PayComp.bellSale('S1')");
        assertTrue(StandInApp.waitFor(() -> status("S1").equals("B")));
        run("PayComp.endSale('S1')");
        assertTrue(StandInApp.waitFor(() -> status("S1").equals("E")));

        // Marks add-item 0 of item 0 only; the item itself stays unserved, as the last check
        // shows.
        run("PayComp.setServed('S1', 0, 0)");
        assertTrue(StandInApp.waitFor(() -> served(0, 0)));
        run("PayComp.setServed('S1', 1, -1)");
        assertTrue(StandInApp.waitFor(() -> served(1, -1)));
        assertFalse(served(0, -1));
    }

    @Test
    public void updateSalesReplacesTheBookWithTheServerList() throws Exception {
        run(ORDER);
        run("PayComp.finishKioskOrder('S1', 'PP', j)");
        // Noon on the day named by the period arguments (12 × 3600 × 1000 = 43200000 ms past
        // midnight), so the server order falls inside the period.
        long noon = new SimpleDateFormat("yyyyMMdd").parse("20240305").getTime() + 12 * 3600 * 1000L;
        // rawData is JSON inside a JSON string inside a script string literal, so its quotes are
        // escaped for each of the three.
        String history = "'{\"orders\":[{\"orderSeqId\":\"R1\",\"orderStatus\":\"E\",\"createdStamp\":" + noon
                + ",\"rawData\":\"{\\\\\"orderInfo\\\\\":{\\\\\"storeName\\\\\":\\\\\"Cafe\\\\\"}}\"}]}'";
        run("PayComp.updateSales('20240305', '20240305', " + history + ", 'function.show')");
        JSONObject listed = new JSONObject(shown()).getJSONArray("orders").getJSONObject(0);
        assertEquals("R1", listed.getString("orderSeqId"));
        // The listed order's orderInfo carries the top-level orderStatus, since rawData held only
        // storeName.
        assertEquals("E", listed.getJSONObject("orderInfo").getString("orderStatus"));
        // The update replaced the whole book, so S1 is gone.
        assertEquals("", run("PayComp.getSaleRaw('S1')"));

        // A list that cannot be read leaves the book as it was.
        run("PayComp.updateSales('20240305', '20240305', '{\"orders\":[{\"orderSeqId\":\"R2\",\"rawData\":\"\"}]}', 'function.show')");
        // No callback is waited on here, so a fixed pause and an idle give the update time to run.
        Thread.sleep(300);
        StandInApp.idle();
        assertEquals(1, orders.loadAll().size());
        assertEquals("R1", orders.loadAll().get(0).orderSeqId);
    }

    @Test
    public void backupIsRestored() throws Exception {
        run(ORDER);
        run("PayComp.finishKioskOrder('S1', 'PP', j)");
        // The backup file is named after the current day inside the download directory's contact
        // folder.
        assertEquals("true", run("PayComp.backupDb()"));
        File backup = new File(AutoUpdateApp.getDownloadDirectory() + "/contact/table_db_" + TODAY + ".bak");
        assertTrue(backup.isFile());
        // S2 exists only after the backup, so restoring must drop it.
        run("PayComp.finishKioskOrder('S2', 'PP', j)");
        assertEquals("true", run("PayComp.restoreDb('" + backup.getPath() + "')"));
        assertEquals("", run("PayComp.getSaleRaw('S2')"));
        assertEquals(run("j"), run("PayComp.getSaleRaw('S1')"));
        // A path with no file restores nothing and gives "false".
        assertEquals("false", run("PayComp.restoreDb('" + backup.getPath() + ".none')"));
    }

    @Test
    public void paidPaymentIsKeptAndFoundByApprovalNumber() throws Exception {
        VposApp.setPay(true);
        run("PayComp.acceptPay('T100', 11500, 3, '2208112345', 'function.show')");
        // peek leaves the request in place for answerPayment to take.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("11500", request.getStringExtra("byAmt"));
        // The tax is a tenth of the amount: 11500 / 10 = 1150.
        assertEquals("1150", request.getStringExtra("byTaxAmt"));
        // The installment count is sent as two digits.
        assertEquals("03", request.getStringExtra("byInstall"));
        assertEquals("2208112345", request.getStringExtra("byBUSI"));
        String shown = answerPayment();
        // Approved payments call back with "1 " before the JSON; substring(2) removes it.
        assertTrue(shown, shown.startsWith("1 {"));
        JSONObject pay = new JSONObject(shown.substring(2));
        assertEquals("0000", pay.getString("rErrCode"));
        assertEquals("11500", pay.getString("AmountNum"));

        String authNo = pay.getString("Authno");
        assertEquals(pay.getLong("id"), new JSONObject(run("PayComp.getPay('T100', '" + authNo + "')")).getLong("id"));
        // With -1 no payment counts as old; with 1 the payment kept above is deleted.
        assertEquals("0", run("PayComp.deleteOldPays(-1)"));
        assertEquals("1", run("PayComp.deleteOldPays(1)"));
        assertEquals("", run("PayComp.getPay('T100', '" + authNo + "')"));
    }

    @Test
    public void unpaidPaymentIsReportedAndNotKept() throws Exception {
        run("PayComp.acceptPay('T100', 11500, 0, '2208112345', 'function.show')");
        String shown = answerPayment();
        // Declined payments call back with "2 " before the JSON.
        assertTrue(shown, shown.startsWith("2 {"));
        JSONObject pay = new JSONObject(shown.substring(2));
        assertEquals("8324", pay.getString("rErrCode"));
        // getErrorMessage maps the error code to its message text.
        assertEquals("거래거절(승인서버응답)", run("PayComp.getErrorMessage(" + pay.getString("rErrCode") + ")"));
        // A declined payment leaves no row in the pay table.
        assertTrue(AppDatabase.getInstance(RuntimeEnvironment.getApplication()).payDao().loadAll().isEmpty());
    }

    @Test
    public void paymentIsCancelledOnce() throws Exception {
        VposApp.setPay(true);
        run("PayComp.acceptPay('T100', 11500, 0, '2208112345', 'function.show')");
        String authNo = new JSONObject(answerPayment().substring(2)).getString("Authno");
        // The serial keeps its trailing spaces, padded to 12 characters.
        String cancel = "PayComp.cancelPay('T100', 11500, 0, 1045, '240305', '" + authNo + "', '101010      ', 'function.show')";
        run(cancel);
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("S1", request.getStringExtra("byTran"));
        // The tax argument 1045 is sent zero-padded to ten digits.
        assertEquals("0000001045", request.getStringExtra("byTaxAmt"));
        assertEquals("101010      ", request.getStringExtra("byTranSerial"));
        // The business number is not an argument of cancelPay; it matches the one given to
        // acceptPay above.
        assertEquals("2208112345", request.getStringExtra("byBUSI"));
        String shown = answerPayment();
        assertTrue(shown, shown.startsWith("1 {"));
        assertEquals("S1", new JSONObject(shown.substring(2)).getString("Tran"));

        // The same cancel sent again is declined with 8325.
        run(cancel);
        shown = answerPayment();
        assertTrue(shown, shown.startsWith("2 {"));
        assertEquals("8325", new JSONObject(shown.substring(2)).getString("rErrCode"));
    }
}
