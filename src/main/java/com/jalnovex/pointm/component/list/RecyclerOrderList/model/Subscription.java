package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

/**
 * Subscription details carried by an InvoiceItem. The stamps are long and default to 0, and the
 * text fields may be null.
 */
public class Subscription extends ResMessage {

     private long lastUpdatedStamp;
    private String description;
    private String subscriptionId;
    private long createdTxStamp;
    private long createdStamp;
    private long lastUpdatedTxStamp;
    private String writerId;
    private String requestType;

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
     *     The description
     */
    public String getDescription() {
         return description;
    }

    /** 
     * 
     * @param value
     *     The description
     */
    public void setDescription(String value) {
         this.description = value;
    }

    /** 
     * 
     * @return
     *     The subscriptionId
     */
    public String getSubscriptionId() {
         return subscriptionId;
    }

    /** 
     * 
     * @param value
     *     The subscriptionId
     */
    public void setSubscriptionId(String value) {
         this.subscriptionId = value;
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
         this.createdStamp = value;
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
     *     The writerId
     */
    public String getWriterId() {
         return writerId;
    }

    /** 
     * 
     * @param value
     *     The writerId
     */
    public void setWriterId(String value) {
         this.writerId = value;
    }

    /** 
     * 
     * @return
     *     The requestType
     */
    public String getRequestType() {
         return requestType;
    }

    /** 
     * 
     * @param value
     *     The requestType
     */
    public void setRequestType(String value) {
         // requestType is stored as given, and no set of allowed values is checked here.
         this.requestType = value;
    }

}
