/*
 * Response model for one order and its invoice: identifiers, status, totals, discounts, payment
 * type and timestamps, plus nested objects for the linked Item, the Invoices lines, shipping and
 * subscription data. Money values and identifiers are held as String and the timestamps and dates
 * as long, so parsing and formatting are left to callers. Each setter stores its argument
 * unchanged and each getter returns the same reference, with no validation, defaulting or copying.
 * InvoiceItems holds a list of these objects.
 */
package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.Item;
import com.jalnovex.pointm.component.list.common.model.ResMessage;

import java.util.List;

public class InvoiceItem extends ResMessage {

     /**
      * autoCancelDate and the other long fields are 0 when never set, so a 0 cannot be told apart
      * from a missing value; this class fixes no unit for them.
      */
     private long autoCancelDate;
    private long createdStamp;
    /**
     * Amounts such as shipAmount, total, invoiceTotal and the discount fields are text, so summing
     * them needs parsing: new BigDecimal("1000").add(new BigDecimal("500")) gives 1500, whereas
     * joining the strings would give "1000500".
     */
    private String shipAmount;
    private long createdTxStamp;
    private String finalTradeId;
    /**
     * Item is the shared common model type, separate from the Invoices entries held in invoices.
     */
    private Item item;
    private String orderTitle;
    private String orderId;
    private long lastUpdatedStamp;
    private String total;
    private long lastUpdatedTxStamp;
    private String orderType;
    private String status;
    private String shipInfoSeqId;
    /**
     * invoiceTotal is stored apart from total; nothing in this class relates the two or derives
     * one from the other.
     */
    private String invoiceTotal;
    private String currencyUom;
    private String storeId;
    private String invoiceId;
    private String shippingDiscount;
    private String takeOutDiscount;
    private String pointDiscount;
    private String couponDiscount;
    private String payType;

    /**
     * Null until setInvoices is called; the list is held by reference, so edits made by whoever
     * passed it in show up here.
     */
    private List<Invoices> invoices;
    /**
     * shipInfo and subscription are nested models that stay null unless set, so callers must check
     * them before reading their fields.
     */
    private ShipInfo shipInfo;
    private Subscription subscription;

    /**
     * Declared apart from the other long stamps and, like them, 0 until set.
     */
    private long expectedDeliveryTime;

    /**
     * 
     * @return
     *     The orderType
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * 
     * @param value
     *     The orderType
     */
    public void setOrderType(String value) {
        this.orderType = value;
    }

    /**
     * 
     * @return
     *     The orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 
     * @param value
     *     The orderId
     */
    public void setOrderId(String value) {
        this.orderId = value;
    }

    /**
     * 
     * @return
     *     The createdStamp
     */
    public long getCreatedStamp() {
        return createdStamp;
    }

    /**
     * 
     * @param value
     *     The createdStamp
     */
    public void setCreatedStamp(long value) {
        // No order between createdStamp and lastUpdatedStamp is enforced; either may be set to any
        // long.
        this.createdStamp = value;
    }

    /**
     * 
     * @return
     *     The shipAmount
     */
    public String getShipAmount() {
        return shipAmount;
    }

    /**
     * 
     * @param value
     *     The shipAmount
     */
    public void setShipAmount(String value) {
        this.shipAmount = value;
    }

    /**
     * 
     * @return
     *     The shipInfoSeqId
     */
    public String getShipInfoSeqId() {
        return shipInfoSeqId;
    }

    /**
     * 
     * @param value
     *     The shipInfoSeqId
     */
    public void setShipInfoSeqId(String value) {
        this.shipInfoSeqId = value;
    }

    /**
     * 
     * @return
     *     The total
     */
    public String getTotal() {
        return total;
    }

    /**
     * 
     * @param value
     *     The total
     */
    public void setTotal(String value) {
        this.total = value;
    }

    /**
     * 
     * @return
     *     The orderTitle
     */
    public String getOrderTitle() {
        return orderTitle;
    }

    /**
     * 
     * @param value
     *     The orderTitle
     */
    public void setOrderTitle(String value) {
        this.orderTitle = value;
    }

    /**
     * 
     * @return
     *     The lastUpdatedStamp
     */
    public long getLastUpdatedStamp() {
        return lastUpdatedStamp;
    }

    /**
     * 
     * @param value
     *     The lastUpdatedStamp
     */
    public void setLastUpdatedStamp(long value) {
        this.lastUpdatedStamp = value;
    }

    /**
     * 
     * @return
     *     The item
     */
    public Item getItem() {
        return item;
    }

    /**
     * 
     * @param value
     *     The item
     */
    public void setItem(Item value) {
        this.item = value;
    }

    /**
     * 
     * @return
     *     The finalTradeId
     */
    public String getFinalTradeId() {
        return finalTradeId;
    }

    /**
     * 
     * @param value
     *     The finalTradeId
     */
    public void setFinalTradeId(String value) {
        this.finalTradeId = value;
    }

    /**
     * 
     * @return
     *     The shipInfo
     */
    public ShipInfo getShipInfo() {
        return shipInfo;
    }

    /**
     * 
     * @param value
     *     The shipInfo
     */
    public void setShipInfo(ShipInfo value) {
        // The shipInfoSeqId on this object and the one inside ShipInfo are separate fields;
        // setting one does not update the other.
        this.shipInfo = value;
    }

    /**
     * 
     * @return
     *     The subscription
     */
    public Subscription getSubscription() {
        return subscription;
    }

    /**
     * 
     * @param value
     *     The subscription
     */
    public void setSubscription(Subscription value) {
        this.subscription = value;
    }

    /**
     * 
     * @return
     *     The createdTxStamp
     */
    public long getCreatedTxStamp() {
        return createdTxStamp;
    }

    /**
     * 
     * @param value
     *     The createdTxStamp
     */
    public void setCreatedTxStamp(long value) {
        this.createdTxStamp = value;
    }

    /**
     * 
     * @return
     *     The autoCancelDate
     */
    public long getAutoCancelDate() {
        return autoCancelDate;
    }

    /**
     * 
     * @param value
     *     The autoCancelDate
     */
    public void setAutoCancelDate(long value) {
        // Stores the value without comparing it to createdStamp or to any clock.
        this.autoCancelDate = value;
    }

    /**
     * 
     * @return
     *     The lastUpdatedTxStamp
     */
    public long getLastUpdatedTxStamp() {
        return lastUpdatedTxStamp;
    }

    /**
     * 
     * @param value
     *     The lastUpdatedTxStamp
     */
    public void setLastUpdatedTxStamp(long value) {
        this.lastUpdatedTxStamp = value;
    }

    /**
     * 
     * @return
     *     The storeId
     */
    public String getStoreId() {
        return storeId;
    }

    /**
     * 
     * @param value
     *     The storeId
     */
    public void setStoreId(String value) {
        this.storeId = value;
    }

    /**
     * 
     * @return
     *     The invoiceTotal
     */
    public String getInvoiceTotal() {
        return invoiceTotal;
    }

    /**
     * 
     * @param value
     *     The invoiceTotal
     */
    public void setInvoiceTotal(String value) {
        this.invoiceTotal = value;
    }

    /**
     * 
     * @return
     *     The currencyUom
     */
    public String getCurrencyUom() {
        return currencyUom;
    }

    /**
     * 
     * @param value
     *     The currencyUom
     */
    public void setCurrencyUom(String value) {
        this.currencyUom = value;
    }

    /**
     * 
     * @return
     *     The invoiceId
     */
    public String getInvoiceId() {
        return invoiceId;
    }

    /**
     * 
     * @param value
     *     The invoiceId
     */
    public void setInvoiceId(String value) {
        // This invoiceId is independent of the invoiceId on each Invoices entry; nothing keeps
        // them equal.
        this.invoiceId = value;
    }

    /**
     * 
     * @return
     *     The shippingDiscount
     */
    public String getShippingDiscount() {
        return shippingDiscount;
    }

    /**
     * 
     * @param value
     *     The shippingDiscount
     */
    public void setShippingDiscount(String value) {
        this.shippingDiscount = value;
    }

    /**
     * 
     * @return
     *     The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * 
     * @param value
     *     The status
     */
    public void setStatus(String value) {
        // Any string is accepted, including null; no check against allowed statuses is made.
        this.status = value;
    }

    /**
     * 
     * @param value
     *     The invoices
     */
    public void setInvoices(List<Invoices> value) {
        // Replaces the reference outright; an earlier list is neither merged nor cleared.
        this.invoices = value;
    }

    /**
     * 
     * @return
     *     The invoices
     */
    public List<Invoices> getInvoices() {
        // Returns the stored list itself, so adding or removing through it changes this object's
        // data; may be null.
        return invoices;
    }

    /**
     * takeOutDiscount, pointDiscount and couponDiscount are returned as stored text, with no sign
     * or range applied.
     */
    public String getTakeOutDiscount() {
        return takeOutDiscount;
    }

    public void setTakeOutDiscount(String takeOutDiscount) {
        this.takeOutDiscount = takeOutDiscount;
    }

    public String getPointDiscount() {
        return pointDiscount;
    }

    public void setPointDiscount(String pointDiscount) {
        this.pointDiscount = pointDiscount;
    }

    public String getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(String couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    /**
     * Kept as free text; no set of allowed values is checked here.
     */
    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getExpectedDeliveryTime() {
        return expectedDeliveryTime;
    }

    public void setExpectedDeliveryTime(long expectedDeliveryTime) {
        this.expectedDeliveryTime = expectedDeliveryTime;
    }
}
