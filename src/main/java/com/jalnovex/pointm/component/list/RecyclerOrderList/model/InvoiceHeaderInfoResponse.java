/*
 * Response model holding one InvoiceItem in the invoiceHeaderInfo field; the setter stores and the
 * getter returns that same reference, without copying it.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

public class InvoiceHeaderInfoResponse extends ResMessage {

     /**
      * Null until setInvoiceHeaderInfo is called.
      */
     private InvoiceItem invoiceHeaderInfo;

    /**
     * 
     * @return
     *     The invoiceHeaderInfo
     */
    public InvoiceItem getInvoiceHeaderInfo() {
        return invoiceHeaderInfo;
    }

    /**
     * 
     * @param value
     *     The invoiceHeaderInfo
     */
    public void setInvoiceHeaderInfo(InvoiceItem value) {
        this.invoiceHeaderInfo = value;
    }

}
