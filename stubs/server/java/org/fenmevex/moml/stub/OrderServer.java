// Stand-in for the order server behind the order list's dataSource: answers storeItemOrderList (a page of orders,
// newest first) and getInvoiceItemHeaderInfo (one order) from the order file orders.json in the folder of the call,
// in the JSON that InvoiceInfoResponse and InvoiceHeaderInfoResponse read. AppServer hands it these calls.
package org.fenmevex.moml.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderServer {
    /** The order file: {"orderLinkUrl", "orderDetailUrl", "orders": [InvoiceItem, ...]}. */
    public static final String ORDER_FILE = "orders.json";
    public static final String LIST = "storeItemOrderList";
    public static final String ONE = "getInvoiceItemHeaderInfo";

    private OrderServer() {
    }

    /**
     * The answer to call (LIST or ONE) with the query's parameters. LIST pages with idx and len, or, given
     * createdStamp, gives the len orders older than that stamp.
     */
    public static byte[] answer(File orderFile, String call, String rawQuery) throws IOException {
        Map<String, String> query = parse(rawQuery);
        JsonObject book = JsonParser.parseString(new String(Files.readAllBytes(orderFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : book.getAsJsonArray("orders")) orders.add(order.getAsJsonObject());
        orders.sort((a, b) -> Long.compare(stamp(b), stamp(a)));

        JsonObject answer = new JsonObject();
        if (ONE.equals(call)) {
            String id = query.get("invoiceId");
            for (JsonObject order : orders) {
                if (order.get("invoiceId").getAsString().equals(id)) answer.add("invoiceHeaderInfo", order);
            }
            answer.addProperty("responseMessage", answer.has("invoiceHeaderInfo") ? "OK" : "NOT_FOUND");
            answer.addProperty("errorMessage", answer.has("invoiceHeaderInfo") ? "" : "no order " + id);
        } else {
            int idx = Integer.parseInt(query.getOrDefault("idx", "0"));
            int len = Integer.parseInt(query.getOrDefault("len", "10"));
            if (query.containsKey("createdStamp")) {
                long before = Long.parseLong(query.get("createdStamp"));
                idx = 0;
                while (idx < orders.size() && stamp(orders.get(idx)) >= before) idx++;
            }
            JsonArray page = new JsonArray();
            for (int i = idx; i < Math.min(orders.size(), idx + len); i++) page.add(orders.get(i));
            JsonObject items = new JsonObject();
            items.add("invoiceItem", page);
            JsonObject info = new JsonObject();
            info.add("invoiceItems", items);
            info.add("orderLinkUrl", book.get("orderLinkUrl"));
            info.add("orderDetailUrl", book.get("orderDetailUrl"));
            answer.add("invoiceInfo", info);
            answer.addProperty("responseMessage", "OK");
            answer.addProperty("errorMessage", "");
        }
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static long stamp(JsonObject order) {
        return order.get("createdStamp").getAsLong();
    }

    private static Map<String, String> parse(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }
}
