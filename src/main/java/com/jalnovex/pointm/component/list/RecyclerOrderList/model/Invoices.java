package com.jalnovex.pointm.component.list.RecyclerOrderList.model;

import com.jalnovex.pointm.component.list.common.model.ResMessage;

/**
 * One invoice line. Every field except createdStamp is a String holding the value as supplied.
 * Numbers and flags are not parsed here, so callers must convert them and handle null.
 */
public class Invoices extends ResMessage {

     private String status;
    /**
     * invoiceId and storeId repeat values that are also held on InvoiceItem, and nothing here
     * keeps them in step.
     */
    private String invoiceId;
    /**
     * The is* fields are strings, not booleans, so any test must compare against the exact text
     * the data carries.
     */
    private String isActive;
    /**
     * amount, price, unitPrice, priceDiscount, userDiscountAmount and partnerAmount are
     * independent strings. No field here is derived from another, so a change to one leaves the
     * others as they were.
     */
    private String amount;
    private String itemType;
    /**
     * subItemMaxCount, limitCountOneDay and restCount are plain strings. This class enforces no
     * limit based on them.
     */
    private String subItemMaxCount;
    /**
     * This is the only primitive field. It defaults to 0 when never set, which cannot be told
     * apart from a real 0.
     */
    private long createdStamp;
    private String limitCountOneDay;
    private String restCount;
    private String description;
    private String isCouponable;
    private String title;
    private String isPartner;
    private String userDiscountAmount;
    /**
     * itemImages is a single string, and this class does not split it into separate images.
     */
    private String itemImages;
    private String price;
    private String cartSeqId;
    /**
     * extLink is stored unchecked. isLinkDirect is a separate string, and nothing here ties the
     * two together.
     */
    private String extLink;
    private String categorySec;
    private String defaultImage;
    private String unitPrice;
    private String optionTitle;
    /**
     * Because quantity is held as a string, arithmetic on it needs parsing, and an empty or
     * non-numeric value makes that parse fail.
     */
    private String quantity;
    private String partnerAmount;
    private String invoiceItemsSeqId;
    private String sticker;
    private String priority;
    private String storeId;
    private String goodTitle;
    private String priceDiscount;
    private String itemId;
    private String subOptionId;
    private String currencyUom;
    private String userItemId;
    private String subtitle;
    private String isLinkDirect;
    private String optionId;
    /**
     * addCompositionIds is one string, and this class does not split it into separate ids.
     */
    private String addCompositionIds;
    private String category;
    private String subOptionTitle;


    /**
     * There is no fixed set of item types here, so any string, including null, is stored.
     */
    public String getItemType() {
        return itemType;
    }

    public void setItemType(String value) {
        this.itemType = value;
    }

    public String getSubItemMaxCount() {
        return subItemMaxCount;
    }

    public void setSubItemMaxCount(String value) {
        this.subItemMaxCount = value;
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
     *     The limitCountOneDay
     */
    public String getLimitCountOneDay() {
        return limitCountOneDay;
    }

    /**
     * 
     * @param value
     *     The limitCountOneDay
     */
    public void setLimitCountOneDay(String value) {
        this.limitCountOneDay = value;
    }

    /**
     * 
     * @return
     *     The restCount
     */
    public String getRestCount() {
        return restCount;
    }

    /**
     * 
     * @param value
     *     The restCount
     */
    public void setRestCount(String value) {
        this.restCount = value;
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
     *     The isCouponable
     */
    public String getIsCouponable() {
        return isCouponable;
    }

    /**
     * 
     * @param value
     *     The isCouponable
     */
    public void setIsCouponable(String value) {
        this.isCouponable = value;
    }

    /**
     * 
     * @return
     *     The isActive
     */
    public String getIsActive() {
        return isActive;
    }

    /**
     * 
     * @param value
     *     The isActive
     */
    public void setIsActive(String value) {
        this.isActive = value;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @param value
     *     The title
     */
    public void setTitle(String value) {
        this.title = value;
    }

    /**
     * 
     * @return
     *     The isPartner
     */
    public String getIsPartner() {
        return isPartner;
    }

    /**
     * 
     * @param value
     *     The isPartner
     */
    public void setIsPartner(String value) {
        this.isPartner = value;
    }

    /**
     * 
     * @return
     *     The userDiscountAmount
     */
    public String getUserDiscountAmount() {
        return userDiscountAmount;
    }

    /**
     * 
     * @param value
     *     The userDiscountAmount
     */
    public void setUserDiscountAmount(String value) {
        this.userDiscountAmount = value;
    }

    /**
     * 
     * @return
     *     The itemImages
     */
    public String getItemImages() {
        return itemImages;
    }

    /**
     * 
     * @param value
     *     The itemImages
     */
    public void setItemImages(String value) {
        this.itemImages = value;
    }

    /**
     * 
     * @return
     *     The price
     */
    public String getPrice() {
        return price;
    }

    /**
     * 
     * @param value
     *     The price
     */
    public void setPrice(String value) {
        this.price = value;
    }

    /**
     * 
     * @return
     *     The cartSeqId
     */
    public String getCartSeqId() {
        return cartSeqId;
    }

    /**
     * 
     * @param value
     *     The cartSeqId
     */
    public void setCartSeqId(String value) {
        this.cartSeqId = value;
    }

    /**
     * 
     * @return
     *     The extLink
     */
    public String getExtLink() {
        return extLink;
    }

    /**
     * 
     * @param value
     *     The extLink
     */
    public void setExtLink(String value) {
        this.extLink = value;
    }

    /**
     * 
     * @return
     *     The categorySec
     */
    public String getCategorySec() {
        return categorySec;
    }

    /**
     * 
     * @param value
     *     The categorySec
     */
    public void setCategorySec(String value) {
        this.categorySec = value;
    }

    /**
     * 
     * @return
     *     The defaultImage
     */
    public String getDefaultImage() {
        return defaultImage;
    }

    /**
     * 
     * @param value
     *     The defaultImage
     */
    public void setDefaultImage(String value) {
        this.defaultImage = value;
    }

    /**
     * 
     * @return
     *     The unitPrice
     */
    public String getUnitPrice() {
        return unitPrice;
    }

    /**
     * 
     * @param value
     *     The unitPrice
     */
    public void setUnitPrice(String value) {
        this.unitPrice = value;
    }

    /**
     * 
     * @return
     *     The optionTitle
     */
    public String getOptionTitle() {
        return optionTitle;
    }

    /**
     * 
     * @param value
     *     The optionTitle
     */
    public void setOptionTitle(String value) {
        this.optionTitle = value;
    }

    /**
     * 
     * @return
     *     The amount
     */
    public String getAmount() {
        return amount;
    }

    /**
     * 
     * @param value
     *     The amount
     */
    public void setAmount(String value) {
        this.amount = value;
    }

    /**
     * 
     * @return
     *     The quantity
     */
    public String getQuantity() {
        return quantity;
    }

    /**
     * 
     * @param value
     *     The quantity
     */
    public void setQuantity(String value) {
        this.quantity = value;
    }

    /**
     * 
     * @return
     *     The partnerAmount
     */
    public String getPartnerAmount() {
        return partnerAmount;
    }

    /**
     * 
     * @param value
     *     The partnerAmount
     */
    public void setPartnerAmount(String value) {
        this.partnerAmount = value;
    }

    /**
     * 
     * @return
     *     The invoiceItemsSeqId
     */
    public String getInvoiceItemsSeqId() {
        return invoiceItemsSeqId;
    }

    /**
     * 
     * @param value
     *     The invoiceItemsSeqId
     */
    public void setInvoiceItemsSeqId(String value) {
        this.invoiceItemsSeqId = value;
    }

    /**
     * 
     * @return
     *     The sticker
     */
    public String getSticker() {
        return sticker;
    }

    /**
     * 
     * @param value
     *     The sticker
     */
    public void setSticker(String value) {
        this.sticker = value;
    }

    /**
     * 
     * @return
     *     The priority
     */
    public String getPriority() {
        return priority;
    }

    /**
     * 
     * @param value
     *     The priority
     */
    public void setPriority(String value) {
        this.priority = value;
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
     *     The goodTitle
     */
    public String getGoodTitle() {
        return goodTitle;
    }

    /**
     * 
     * @param value
     *     The goodTitle
     */
    public void setGoodTitle(String value) {
        this.goodTitle = value;
    }

    /**
     * 
     * @return
     *     The priceDiscount
     */
    public String getPriceDiscount() {
        return priceDiscount;
    }

    /**
     * 
     * @param value
     *     The priceDiscount
     */
    public void setPriceDiscount(String value) {
        this.priceDiscount = value;
    }

    /**
     * 
     * @return
     *     The itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * 
     * @param value
     *     The itemId
     */
    public void setItemId(String value) {
        this.itemId = value;
    }

    /**
     * 
     * @return
     *     The subOptionTitle
     */
    public String getSubOptionTitle() {
        return subOptionTitle;
    }

    /**
     * 
     * @param value
     *     The subOptionTitle
     */
    public void setSubOptionTitle(String value) {
        this.subOptionTitle = value;
    }

    /**
     * 
     * @return
     *     The subOptionId
     */
    public String getSubOptionId() {
        return subOptionId;
    }

    /**
     * 
     * @param value
     *     The subOptionId
     */
    public void setSubOptionId(String value) {
        this.subOptionId = value;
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
     *     The userItemId
     */
    public String getUserItemId() {
        return userItemId;
    }

    /**
     * 
     * @param value
     *     The userItemId
     */
    public void setUserItemId(String value) {
        this.userItemId = value;
    }

    /**
     * 
     * @return
     *     The subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * 
     * @param value
     *     The subtitle
     */
    public void setSubtitle(String value) {
        this.subtitle = value;
    }

    /**
     * 
     * @return
     *     The isLinkDirect
     */
    public String getIsLinkDirect() {
        return isLinkDirect;
    }

    /**
     * 
     * @param value
     *     The isLinkDirect
     */
    public void setIsLinkDirect(String value) {
        this.isLinkDirect = value;
    }

    /**
     * 
     * @return
     *     The optionId
     */
    public String getOptionId() {
        return optionId;
    }

    /**
     * 
     * @param value
     *     The optionId
     */
    public void setOptionId(String value) {
        this.optionId = value;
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
        // Stored as given, with no check that it matches the enclosing InvoiceItem.
        this.invoiceId = value;
    }

    /**
     * 
     * @return
     *     The category
     */
    public String getCategory() {
        return category;
    }

    /**
     * 
     * @param value
     *     The category
     */
    public void setCategory(String value) {
        this.category = value;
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
        // Any string is accepted, and no set of states is enforced here.
        this.status = value;
    }

    /**
     * 
     * @return
     *     The addCompositionIds
     */
    public String getAddCompositionIds() {
        return addCompositionIds;
    }

    /**
     *
     * @param value
     *     The addCompositionIds
     */
    public void setAddCompositionIds(String value) {
        // Stored as one string, without parsing or validating the ids it may list.
        this.addCompositionIds = value;
    }
}
