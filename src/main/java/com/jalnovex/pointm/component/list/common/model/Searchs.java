/*
 * Response message whose store list lives in a field named search, so Gson maps it to the JSON key
 * "search" even though the accessors speak of stores.
 */
package com.jalnovex.pointm.component.list.common.model;

import java.util.List;

public class Searchs extends ResMessage {
    private List<Store> search;

    public void setStores(List<Store> _val) {
        search = _val;
    }
    /**
     * The helpers change the list in place and throw NullPointerException until a list is set, and
     * a position outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public void removeStore(int position) { search.remove(position); }
    public void removeAll() { search.clear(); }
    /**
     * Appends every store from the argument after the existing ones, keeping their order.
     */
    public void addStore(List<Store> _val) { search.addAll(_val); }
    public List<Store> getStores() {
        return search;
    }
    public Store getStore(int position) { return search.get(position);}
    public int size() { return search.size(); }
}
