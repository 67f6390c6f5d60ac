/*
 * Data holder for one store in a response, which also carries the inherited error and response
 * messages. Every field is the raw string the server sends except the two coordinates, which are
 * nullable Float values. Flags, dates, hours and ids therefore need parsing by callers. Every
 * setter except setDefaultImage stores its argument unchanged; that one appends a thumbnail query
 * parameter. No setter depends on another, and toJson serializes the whole object with Gson.
 */
package com.jalnovex.pointm.component.list.common.model;

import com.google.gson.Gson;

public class Store extends ResMessage {
    private String address;
    private String appurl;
    /**
     * Fields such as autoMember, canReadFeed, funcReserve, isMember, isNew, isRecommended and
     * isSearch are stored as text with no values defined here, so callers compare strings rather
     * than booleans.
     */
    private String autoMember;
    private String breakTime;
    private String canReadFeed;
    private String category;
    /**
     * Dates such as closedDate and serviceEndDate stay as unparsed strings, and no format is
     * enforced.
     */
    private String closedDate;
    private String companyName;
    private String contactNumber;
    /**
     * Unlike Item's default image, this field is written through a setter that changes the value
     * it is given.
     */
    private String defaultImage;
    private String description;
    private String estimate;
    private String externalStoreId;
    private String funcReserve;
    private String groupId;
    private String isMember;
    private String isNew;
    private String isRecommended;
    private String isSearch;
    /**
     * itemList and storeImages each hold one string rather than a collection, and splitting is
     * left to callers.
     */
    private String itemList;
    private String joinFormId;
    private String postalCode;
    private String psComment;
    private String psFeed;
    private String psLike;
    /**
     * The coordinates are boxed Float values, so a store without them keeps null, and unboxing
     * that into a float throws NullPointerException.
     */
    private Float realLatitude;
    private Float realLongitude;
    private String resourceId;
    private String serviceEndDate;
    private String storeIconImage;
    private String storeId;
    private String storeImages;
    private String storeIntroImage;
    private String storeName;
    private String subtitle;
    private String templetSeqId;
    private String title;
    private String uom;
    /**
     * Opening hours, break time and workTime are free text, with no check that the start comes
     * before the end.
     */
    private String workEndTime;
    private String workStartTime;
    private String workTime;


    public String getAddress() {
        return address;
    }

    public void setAddress(String _val) {
        address = _val;
    }

    public String getAppurl() {
        return appurl;
    }

    public void setAppurl(String _val) {
        appurl = _val;
    }

    public String getAutoMember() {
        return autoMember;
    }

    public void setAutoMember(String _val) {
        autoMember = _val;
    }

    public String getBreakTime() {
        return breakTime;
    }

    public void setBreakTime(String _val) {
        breakTime = _val;
    }

    public String getCanReadFeed() {
        return canReadFeed;
    }

    public void setCanReadFeed(String _val) {
        canReadFeed = _val;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String _val) {
        category = _val;
    }

    public String getClosedDate() {
        return closedDate;
    }

    public void setClosedDate(String _val) {
        closedDate = _val;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String _val) {
        companyName = _val;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String _val) {
        contactNumber = _val;
    }

    public String getDefaultImage() {
        return defaultImage;
    }
    /**
     * Gson fills fields directly and bypasses this setter, so a deserialized defaultImage lacks
     * the suffix unless the server sent one.
     */
    public void setDefaultImage(String _val)
    {
        // Appends "&tnail=y" to whatever is passed: "img?id=5" becomes "img?id=5&tnail=y". A null
        // argument becomes the text "null&tnail=y", and a second call appends the suffix again.
        defaultImage = _val + "&tnail=y";
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String _val) {
        description = _val;
    }

    public String getEstimate() {
        return estimate;
    }

    public void setEstimate(String _val) {
        estimate = _val;
    }

    public String getExternalStoreId() {
        return externalStoreId;
    }

    public void setExternalStoreId(String _val) {
        externalStoreId = _val;
    }

    public String getFuncReserve() {
        return funcReserve;
    }

    public void setFuncReserve(String _val) {
        funcReserve = _val;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String _val) {
        groupId = _val;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String _val) {
        isMember = _val;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String _val) {
        isNew = _val;
    }

    public String getIsRecommended() {
        return isRecommended;
    }

    public void setIsRecommended(String _val) {
        isRecommended = _val;
    }

    public String getIsSearch() {
        return isSearch;
    }

    public void setIsSearch(String _val) {
        isSearch = _val;
    }

    public String getItemList() {
        return itemList;
    }

    public void setItemList(String _val) {
        itemList = _val;
    }

    public String getJoinFormId() {
        return joinFormId;
    }

    public void setJoinFormId(String _val) {
        joinFormId = _val;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String _val) {
        postalCode = _val;
    }

    public String getPsComment() {
        return psComment;
    }

    public void setPsComment(String _val) {
        psComment = _val;
    }

    public String getPsFeed() {
        return psFeed;
    }

    public void setPsFeed(String _val) {
        psFeed = _val;
    }

    public String getPsLike() {
        return psLike;
    }

    public void setPsLike(String _val) {
        psLike = _val;
    }

    public Float getRealLatitude() {
        return realLatitude;
    }

    public void setRealLatitude(Float _val) {
        realLatitude = _val;
    }

    public Float getRealLongitude() {
        return realLongitude;
    }

    public void setRealLongitude(Float _val) {
        realLongitude = _val;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String _val) {
        resourceId = _val;
    }

    public String getServiceEndDate() {
        return serviceEndDate;
    }

    public void setServiceEndDate(String _val) {
        serviceEndDate = _val;
    }

    public String getStoreIconImage() {
        return storeIconImage;
    }

    public void setStoreIconImage(String _val) {
        storeIconImage = _val;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String _val) {
        storeId = _val;
    }

    public String getStoreImages() {
        return storeImages;
    }

    public void setStoreImages(String _val) {
        storeImages = _val;
    }

    public String getStoreIntroImage() {
        return storeIntroImage;
    }

    public void setStoreIntroImage(String _val) {
        storeIntroImage = _val;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String _val) {
        storeName = _val;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String _val) {
        subtitle = _val;
    }

    public String getTempletSeqId() {
        return templetSeqId;
    }

    public void setTempletSeqId(String _val) {
        templetSeqId = _val;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _val) {
        title = _val;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String _val) {
        uom = _val;
    }

    public String getWorkEndTime() {
        return workEndTime;
    }

    public void setWorkEndTime(String _val) {
        workEndTime = _val;
    }

    public String getWorkStartTime() {
        return workStartTime;
    }

    public void setWorkStartTime(String _val) {
        workStartTime = _val;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String _val) {
        workTime = _val;
    }

    /**
     * Produces the same JSON as the inherited toJson, because Gson reads every field of the
     * runtime class, both Store's and ResMessage's.
     */
    @Override
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
