/*
 * Response model grouping an InvoiceItems list wrapper with two URL strings; each setter stores
 * its argument unchanged and each getter returns the stored reference, so a change made through a
 * returned InvoiceItems is seen by every holder of this object.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

public class InvoiceInfo extends ResMessage {

     /**
      * Null until setInvoiceItems is called, so callers that reach into it must check for null
      * first.
      */
     private InvoiceItems invoiceItems;
    private String orderLinkUrl;
    private String orderDetailUrl;

    /** 
     * 
     * @return
     *     The invoiceItems
     */
    public InvoiceItems getInvoiceItems() {
         return invoiceItems;
    }

    /** 
     * 
     * @param value
     *     The invoiceItems
     */
    public void setInvoiceItems(InvoiceItems value) {
         this.invoiceItems = value;
    }

    /** 
     * 
     * @return
     *     The orderLinkUrl
     */
    public String getOrderLinkUrl() {
         return orderLinkUrl;
    }

    /** 
     * 
     * @param value
     *     The orderLinkUrl
     */
    public void setOrderLinkUrl(String value) {
         this.orderLinkUrl = value;
    }

    /** 
     * 
     * @return
     *     The orderDetailUrl
     */
    public String getOrderDetailUrl() {
         return orderDetailUrl;
    }

    /** 
     * 
     * @param value
     *     The orderDetailUrl
     */
    public void setOrderDetailUrl(String value) {
         this.orderDetailUrl = value;
    }

}
