/*
 * Response message nesting a Notes object, so the notice list sits one level deeper than it does
 * in Notes.
 */
package com.jalnovex.pointm.component.list.common.model;

public class NotesResponse extends ResMessage {
    private Notes notices;

    public void setNotices(Notes _val) {
        notices = _val;
    }
    public Notes getNotices() {
        return notices;
    }
}
