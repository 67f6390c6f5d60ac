/*
 * Response message holding a list of stores, with helpers that read and change that list in place.
 * Each helper throws NullPointerException until a list is set.
 */
package com.jalnovex.pointm.component.list.common.model;

import java.util.List;

public class StoresResponse extends ResMessage {
    private List<Store> stores;

    public void setStores(List<Store> _val) {
        stores = _val;
    }
    /**
     * A position outside 0 to size-1 throws IndexOutOfBoundsException. Removing shifts later
     * stores down, so removing index 0 from three stores makes the old index 1 the new index 0.
     */
    public void removeStore(int position) { stores.remove(position); }
    public void removeAll() { stores.clear(); }
    public void addStore(List<Store> _val) { stores.addAll(_val); }
    public List<Store> getStores() {
        return stores;
    }
    public Store getStore(int position) { return stores.get(position);}
    public int size() { return stores.size(); }
}
