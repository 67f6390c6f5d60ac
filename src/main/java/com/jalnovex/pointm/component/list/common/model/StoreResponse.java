/*
 * Response message wrapping one Store. It has a getter but no setter, so only reflection-based
 * filling such as Gson's can set the store.
 */
package com.jalnovex.pointm.component.list.common.model;

public class StoreResponse extends ResMessage {
    private Store store;

    public Store getStore() {
        return store;
    }
}
