/*
 * Response model that carries one InvoiceItem, read through getItem; this class declares no setter
 * for it.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

public class InvoiceHeaderInfo extends ResMessage {

     private InvoiceItem item;

    /**
     *
     * @return
     *     The item
     */
    public InvoiceItem getItem() {
        return item;
    }

}
