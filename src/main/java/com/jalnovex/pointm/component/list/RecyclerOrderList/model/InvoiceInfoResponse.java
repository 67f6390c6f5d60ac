/*
 * Response model wrapping one InvoiceInfo, giving the nesting InvoiceInfoResponse, then
 * InvoiceInfo, then InvoiceItems, then a list of InvoiceItem.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

public class InvoiceInfoResponse extends ResMessage {

     private InvoiceInfo invoiceInfo;

    /** 
     * 
     * @return
     *     The InvoiceInfo
     */
    public InvoiceInfo getInvoiceInfo() {
         return invoiceInfo;
    }

    /** 
     * 
     * @param value
     *     The InvoiceInfo
     */
    public void setInvoiceInfo(InvoiceInfo value) {
         this.invoiceInfo = value;
    }

}
