/*
 * Robolectric tests that drive the orders list on panel 1 by running page scripts through
 * StandInApp.run and reading back what the page's functions wrote. Before each test, a copy of the
 * order file goes into a temporary folder and an AppServer is started on that folder. The app is
 * then started and switched to panel 1, and the RecyclerView inside the orders object's frame is
 * looked up; after each test the server is stopped. load clears orderState, runs a script and
 * polls until the list's callback writes a new value, so each asserted state comes from that
 * script. changeOrders rewrites the served file between loads, and row lets the main looper lay
 * out a view holder before its views are read.
 */
package com.jalnovex.pointm.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnovex.pointm.MainActivity;
import com.jalnovex.pointm.R;
import com.jalnovex.pointm.StandInApp;
import com.jalnovex.pointm.component.list.RecyclerOrderList.adapter.BaseOrderAdapter;
import com.jalnovex.pointm.component.list.RecyclerOrderList.model.InvoiceItem;
import com.jalnovex.pointm.component.list.common.LoadMoreFooterView;
import com.jalnovex.pointm.component.list.common.RefreshHeaderView;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.stub.AppServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The stand-in page's ORDERLIST "orders" (panel 1) against the order server stand-in on 127.0.0.1, serving a copy
 * of stubs/appserver/orders/orders.json (INV-0001 … INV-0012, newest last). The page's functions write what the
 * list hands them into orderState and orderScroll.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    /**
     * A fresh folder for each test serves as the server's root, so files a test writes or changes
     * are gone for the next test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppServer server;
    /**
     * Joined directly to relative paths such as orders/storeItemOrderList to form data source
     * URLs.
     */
    private String base;
    /**
     * The copy the server answers from; changeOrders edits this file and never the one under
     * stubs.
     */
    private File orderFile;
    /**
     * The page's root object, which every script runs against.
     */
    private MOMLUIObject root;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        // The first path segment of a data source URL picks the folder whose orders.json is
        // served: failedAndEmptyAnswersReachOnLoadData gets a failure from none/ until a copy is
        // put there.
        orderFile = new File(folder.newFolder("orders"), "orders.json");
        // The source path is relative, so the tests must run with the project directory as the
        // working directory.
        Files.copy(new File("stubs/appserver/orders/orders.json").toPath(), orderFile.toPath());
        server = new AppServer(folder.getRoot());
        // start returns the base URL that data sources are built from.
        base = server.start();
        MainActivity activity = StandInApp.start().get();
        root = activity.getMomlView().getRoot();
        // Switches the page to panel 1 before the list is looked up.
        run("function.root.goTab(1)");
        // The RecyclerView is found by its class inside the orders object's FrameLayout, not by an
        // id.
        list = (RecyclerView) MOMLHelper.findViewByClass((View) activity.getMomlView().findUIObject("orders").getFrameLayout(), RecyclerView.class);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String run(String script) {
        return StandInApp.run(root, script);
    }

    /** Runs the script, then gives what onLoadData wrote once it came. */
    private String load(String script) throws InterruptedException {
        // Without this reset, the wait below could see the previous load's state and return it at
        // once.
        run("orderState.text = ''");
        run(script);
        // Polls until the list's onLoadData callback has written something.
        StandInApp.waitFor(() -> !run("orderState.text").isEmpty());
        return run("orderState.text");
    }

    private String open() throws InterruptedException {
        // Setting the data source starts the first load; with no dataCount set, the loads in these
        // tests report 10 rows.
        return load("orders.dataSource = '" + base + "orders/storeItemOrderList?storeId=1'");
    }

    private String item(int i, String field) {
        // getItem answers with the row's JSON; the field is read as a string, so numbers come back
        // as text.
        return JsonParser.parseString(run("orders.getItem(" + i + ")")).getAsJsonObject().get(field).getAsString();
    }

    /** The row shown for position i, once the list is laid out. */
    private View row(int i) throws InterruptedException {
        // Lets 100 ms of main-looper time pass so posted layout and binding run before the holder
        // is looked for.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        StandInApp.waitFor(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int stripe(View row) {
        // Throws ClassCastException if the stripe's background is not a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.bgStatus).getBackground()).getColor();
    }

    /** Changes every order in the server's order file. */
    private void changeOrders(Consumer<JsonObject> change) throws Exception {
        JsonObject book = JsonParser.parseString(new String(Files.readAllBytes(orderFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Each order is changed in place inside book, so writing book back keeps every change.
        for (JsonElement order : book.getAsJsonArray("orders")) change.accept(order.getAsJsonObject());
        // Written as compact JSON; the next request the server answers reads the new content.
        Files.write(orderFile.toPath(), book.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void pagesThroughTheServersOrders() throws Exception {
        // The first load comes without canSwipeRefresh, dataCount rows, newest first.
        run("orders.dataCount = 4");
        // With dataCount 4 the first page has 4 rows, and row 0 shows order 12, though the file
        // lists it last.
        assertEquals("success refresh|OK| 4", open());
        assertEquals("ORD-0012", text(row(0), R.id.tvOrderId));
        assertEquals("orders/link?invoiceId=", run("orders.orderLinkUrl"));
        // Load-more appends the orders older than the last one, from the script and from the footer.
        assertEquals("success loadmore|OK| 8", load("orders.loadMore()"));
        assertEquals("INV-0005", item(7, "invoiceId"));
        // Setting canLoadMore loads the next page the same way the footer would: rows 8-11 are 4
        // to 1.
        assertEquals("success loadmore|OK| 12", load("orders.canLoadMore = 'true'"));
        assertEquals("INV-0001", item(11, "invoiceId"));
        // Reloads the list with two rows; the checks after addItem show them at 12 and 13 as
        // INV-0012 and INV-0011.
        assertEquals("success refresh|OK| 2", load("orders.refreshChanged(2)"));
        // addItem puts what the server lists first in front.
        assertEquals("success add|OK| 14", load("orders.addItem()"));
        assertEquals("INV-0012", item(0, "invoiceId"));
        assertEquals("INV-0001", item(11, "invoiceId"));
        assertEquals("INV-0011", item(13, "invoiceId"));
    }

    @Test
    public void refreshShowsTheServersNewOrdersInEveryRow() throws Exception {
        open();
        // Row 2 holds a delivery order in the unchanged file.
        assertEquals(Color.RED, stripe(row(2)));
        // Orders without ship info, in rows that showed a delivery's red stripe and address.
        changeOrders(order -> order.remove("shipInfo"));
        assertEquals("success refresh|OK| 10", load("orders.refresh()"));
        // Waits for the refreshed rows to be laid out before the attached children are read.
        row(0);
        // Only the children attached now are checked, not all 10 positions.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(Color.BLACK, stripe(list.getChildAt(i)));
            assertEquals("", text(list.getChildAt(i), R.id.tvOrderPhoneNum));
        }
        changeOrders(order -> {
            order.addProperty("status", "R");
            // Ten minutes ahead (600000 ms), so each row has a delivery time still to come.
            order.addProperty("expectedDeliveryTime", System.currentTimeMillis() + 600000);
            JsonObject ship = new JsonObject();
            ship.addProperty("orderName", "Lee");
            ship.addProperty("acquireType", "T");
            order.add("shipInfo", ship);
        });
        assertEquals("success refresh|OK| 10", load("orders.refresh()"));
        // The rows are bound again, in views that showed other orders.
        row(0);
        // More than one child means recycled views that showed other orders are checked too.
        assertTrue(list.getChildCount() > 1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvOrderBeforeTime).getVisibility());
            assertEquals("", text(row, R.id.tvOrderId));
            // getChildAdapterPosition maps the child back to its position, so each phone line is
            // checked against its own order.
            assertTrue(text(row, R.id.tvOrderPhoneNum).endsWith(") " + item(list.getChildAdapterPosition(row), "orderId")));
        }
    }

    @Test
    public void clicksAndScrollsCallThePagesFunctions() throws Exception {
        open();
        // The page function writes the position, the invoice id and another value from the row.
        row(1).findViewById(R.id.orderMain).performClick();
        StandInApp.idle();
        assertEquals("clicked 1 INV-0011 SC", run("orderState.text"));
        // The click also stores the row's invoice id in this page variable.
        assertEquals("INV-0011", run("userVariable.itemV4.position"));
        row(0).findViewById(R.id.btnAction).performClick();
        StandInApp.idle();
        // P is row 0's status, the same value editReplacesOneRowWithTheServersOrder reads before
        // its edits.
        assertEquals("action 0 INV-0012 P", run("orderState.text"));
        list.scrollBy(0, 30);
        StandInApp.idle();
        // The scroll function is given the vertical distance, 30 px here.
        assertEquals("scrolled 30", run("orderScroll.text"));
    }

    @Test
    public void editReplacesOneRowWithTheServersOrder() throws Exception {
        open();
        // The file changes, but the list is not reloaded, so only the rows edited below pick up F.
        changeOrders(order -> order.addProperty("status", "F"));
        // Only row 1 is fetched again; the count stays 10.
        assertEquals("success edit|OK| 10", load("orders.editItemAt(1, 'INV-0011')"));
        assertEquals("F", item(1, "status"));
        assertEquals("P", item(0, "status"));
        // A negative index finds the row by its invoice id.
        assertEquals("success edit|OK| 10", load("orders.editItemAt(-1, 'INV-0012')"));
        assertEquals("F", item(0, "status"));
        // Row 2 was not edited and keeps its status from the first load.
        assertEquals("E", item(2, "status"));
    }

    @Test
    public void headerAndFooterFromALayoutShowTheirLabels() {
        // Built outside the list from an empty attribute set, so only the view's own layout
        // supplies its label.
        RefreshHeaderView header = new RefreshHeaderView(list.getContext(), Robolectric.buildAttributeSet().build());
        header.onPrepare();
        assertEquals("REFRESH", text(header, R.id.tvAnimation));
        LoadMoreFooterView footer = new LoadMoreFooterView(list.getContext(), Robolectric.buildAttributeSet().build());
        footer.onLoadMore();
        assertEquals("... MORE ...", text(footer, R.id.tvAnimation));
    }

    @Test
    public void failedAndEmptyAnswersReachOnLoadData() throws Exception {
        // No none folder exists yet, so the load fails with zero rows.
        assertEquals("fail Network error 0", load("orders.dataSource = '" + base + "none/storeItemOrderList?storeId=1'"));
        // Orders added to, or appended to, a list that no load has filled.
        Files.copy(orderFile.toPath(), new File(folder.newFolder("none"), "orders.json").toPath());
        // The list is empty after the failed load, so adding gives exactly the 12 server orders.
        assertEquals("success add|OK| 12", load("orders.addItem()"));
        // An adapter built directly, with no load behind it, still takes data through addData.
        BaseOrderAdapter adapter = new BaseOrderAdapter(list.getContext(), root, null);
        adapter.addData(Collections.singletonList(new InvoiceItem()));
        assertEquals(1, adapter.getItemCount());
        // createNewFile returns true only if the file did not exist, so the body served below is
        // empty.
        assertTrue(new File(folder.getRoot(), "empty.json").createNewFile());
        // An empty body still reaches onLoadData as a success, with both fields null and 0 rows.
        assertEquals("success refresh|null|null 0", load("orders.dataSource = '" + base + "empty.json?storeId=1'"));
    }
}
