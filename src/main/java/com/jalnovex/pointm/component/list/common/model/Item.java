/*
 * Data holder for one item in a response, which also carries the inherited error and response
 * messages. Nearly every field is kept as the raw string the server sends, so prices, counts,
 * flags and priority must be parsed by the caller; only createdStamp is numeric. Getters and
 * setters read and write the fields with no checks or conversion, and none depends on another, so
 * they can be called in any order. ResMessage.toJson serializes the whole object.
 */
package com.jalnovex.pointm.component.list.common.model;

public class Item extends ResMessage {
    private String category;
    private String concernItemSeqId;
    /**
     * This is the only numeric field, so when it is absent it defaults to 0, while every string
     * field defaults to null.
     */
    private long createdStamp;
    private String defaultImage;
    private String description;
    private String extLink;
    private String itemId;
    /**
     * The item's images are held as one string rather than a list, and any splitting is left to
     * callers.
     */
    private String itemImages;
    /**
     * Price and discount are text, so arithmetic or sorting needs parsing first, and a missing
     * price is null rather than 0.
     */
    private String price;
    private String priceDiscount;
    private String sticker;
    /**
     * Counts such as restCount, limitCountOneDay and subItemMaxCount are also strings, and none of
     * them is range-checked here.
     */
    private String restCount;
    private String storeId;
    private String subtitle;
    private String title;
    private String standard;
    private String limitCountOneDay;
    private String maker;
    private String priority;
    /**
     * The isCouponable and isLinkDirect fields hold text, so tests on them must compare strings
     * rather than booleans.
     */
    private String isCouponable;
    private String isLinkDirect;
    private String itemType;
    private String subItemMaxCount;
    /**
     * Related items arrive as one string, not as nested Item objects.
     */
    private String relatedItems;

    private String categorySec;

    public String getCategory() {
        return category;
    }

    public void setCategory(String _val) {
        category = _val;
    }

    public String getConcernItemSeqId() {
        return concernItemSeqId;
    }
    public void setConcernItemSeqId(String _val) {
        concernItemSeqId = _val;
    }

    public long getCreatedStamp() {
        return createdStamp;
    }
    /**
     * Takes an int that is widened to long, so this setter can only store values within int range,
     * up to 2147483647. Gson writes the field directly and is not limited that way.
     */
    public void setCreatedStamp(int _val) {
        createdStamp = _val;
    }

    public String getDefaultImage() {
        return defaultImage;
    }
    public void setDefaultImage(String _val) {
        defaultImage = _val;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String _val) {
        description = _val;
    }

    public String getExtLink() {
        return extLink;
    }
    public void setExtLink(String _val) {
        extLink = _val;
    }

    public String getItemId() {
        return itemId;
    }
    public void setItemId(String _val) {
        itemId = _val;
    }

    public String getItemImages() {
        return itemImages;
    }

    public void setItemImages(String _val) {
        itemImages = _val;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String _val) {
        price = _val;
    }

    public String getPriceDiscount() {
        return priceDiscount;
    }
    public void setPriceDiscount(String _val) {
        priceDiscount = _val;
    }

    public String getSticker() {
        return sticker;
    }
    public void setSticker(String _val) {sticker = _val; }

    public String getRestCount() {
        return restCount;
    }
    public void setRestCount(String _val) {
        restCount = _val;
    }

    public String getStoreId() {
        return storeId;
    }
    public void setStoreId(String _val) {
        storeId = _val;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String _val) {
        subtitle = _val;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String _val) {
        title = _val;
    }

    public String getLimitCountOneDay() { return  limitCountOneDay;}
    public void setLimitCountOneDay(String _val) {
        limitCountOneDay =_val;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String _val) {
        standard = _val;
    }

    public String getMaker() {
        return maker;
    }

    public void setMaker(String _val) {
        maker = _val;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String _val) {
        priority = _val;
    }

    public String getIsCouponable() {
        return isCouponable;
    }

    public void setIsCouponable(String _val) {
        isCouponable = _val;
    }

    public String getIsLinkDirect() {
        return isLinkDirect;
    }

    public void setIsLinkDirect(String _val) {
        isLinkDirect = _val;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String _val) {
        itemType = _val;
    }

    public String getSubItemMaxCount() {
        return subItemMaxCount;
    }

    public void setSubItemMaxCount(String _val) {
        subItemMaxCount = _val;
    }

    public String getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(String _val) {
        relatedItems = _val;
    }

    public String getCategorySec() {
        return categorySec;
    }

    public void setCategorySec(String _val) {
        categorySec = _val;
    }
}
