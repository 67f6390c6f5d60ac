/*
 * Response message for one notice, holding only string fields behind plain getters and setters.
 * Unlike Item, its createdStamp is text, so callers must parse it before comparing or sorting
 * notices by time.
 */
package com.jalnovex.pointm.component.list.common.model;

public class Note extends ResMessage {
    private String createdStamp;
    private String description;
    /**
     * The sequence id is text, so when ids are compared as strings, "10" sorts before "9".
     */
    private String noticeSeqId;
    private String storeId;
    private String title;
    /**
     * Type and userId are untyped strings; no allowed values are checked here.
     */
    private String type;
    private String userId;

    public void setCreatedStamp(String _val) {
        createdStamp = _val;
    }
    public String getCreatedStamp() {
        return createdStamp;
    }

    public void setDescription(String _val) {
        description = _val;
    }
    public String getDescription() {
        return description;
    }

    public void setStoreId(String _val) {
        storeId = _val;
    }
    public String getStoreId() {
        return storeId;
    }

    public void setNoticeSeqId(String _val) {
        noticeSeqId = _val;
    }
    public String getNoticeSeqId() {
        return noticeSeqId;
    }

    public void setTitle(String _val) {
        title = _val;
    }
    public String getTitle() {
        return title;
    }

    public void setType(String _val) {
        type = _val;
    }
    public String getType() {
        return type;
    }

    public void setUserId(String _val) {
        userId = _val;
    }
    public String getUserId() {
        return userId;
    }
}
