package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

/**
 * Delivery details. The long stamps default to 0 when never set. The other fields are strings
 * stored without checks and may be null.
 */
public class ShipInfo extends ResMessage {

     private long lastUpdatedStamp;
    private String shipAddress1;
    private String shipAddress2;
    private long createdTxStamp;
    private long createdStamp;
    private long lastUpdatedTxStamp;
    private String userLoginId;
    private String shipInfoSeqId;
    private String phoneNumber;
    private String orderName;
    private String acquireType;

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
     *     The shipAddress1
     */
    public String getShipAddress1() {
        return shipAddress1;
    }

    /**
     * 
     * @param value
     *     The shipAddress1
     */
    public void setShipAddress1(String value) {
        this.shipAddress1 = value;
    }

    /**
     * 
     * @return
     *     The shipAddress2
     */
    public String getShipAddress2() {
        return shipAddress2;
    }

    /**
     * 
     * @param value
     *     The shipAddress2
     */
    public void setShipAddress2(String value) {
        this.shipAddress2 = value;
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
     *     The userLoginId
     */
    public String getUserLoginId() {
        return userLoginId;
    }

    /**
     * 
     * @param value
     *     The userLoginId
     */
    public void setUserLoginId(String value) {
        this.userLoginId = value;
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
     *     The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 
     * @param value
     *     The phoneNumber
     */
    public void setPhoneNumber(String value) {
        this.phoneNumber = value;
    }

    /**
     * 
     * @return
     *     The orderName
     */
    public String getOrderName() {
        return orderName;
    }

    /**
     * 
     * @param value
     *     The orderName
     */
    public void setOrderName(String value) {
        this.orderName = value;
    }

    public String getAcquireType() {
        return acquireType;
    }

    /**
     * acquireType is stored as given, and no set of allowed values is checked here.
     */
    public void setAcquireType(String acquireType) {
        this.acquireType = acquireType;
    }
}
