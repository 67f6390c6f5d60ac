/*
 * Wraps the list given to setItems, adding index access, removal, append and clear, all acting on
 * that same list.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

import java.util.List;

public class InvoiceItems extends ResMessage {

     /**
      * Null until setItems runs; removeItem, removeAll, addItem, getItem and size then throw
      * NullPointerException, and getItems returns null.
      */
     private List<InvoiceItem> invoiceItem;

    /** 
     * 
     * @param value
     *     The items
     */
    public void setItems(List<InvoiceItem> value) {
         this.invoiceItem = value;
    }

    /**
     * With three items, removeItem(1) drops the second and the third moves to index 1.
     */
    public void removeItem(int position) {
        invoiceItem.remove(position);
    }

    public void removeAll() {
        invoiceItem.clear();
    }

    public void addItem(List<InvoiceItem> value) {
        invoiceItem.addAll(value);
    }

    /** 
     * 
     * @return
     *     The items
     */
    public List<InvoiceItem> getItems() {
        return invoiceItem;
    }

    public InvoiceItem getItem(int pos) {
        return invoiceItem.get(pos);
    }

    public int size() {
        return invoiceItem.size();
    }
}
