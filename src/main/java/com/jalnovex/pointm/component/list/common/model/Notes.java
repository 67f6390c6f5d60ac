/*
 * Response message holding the notice list under the field name notices, with helpers that change
 * that same list in place. Anyone holding the list from getNotices sees those edits.
 */
package com.jalnovex.pointm.component.list.common.model;

import java.util.List;

public class Notes extends ResMessage {
    private List<Note> notices;

    public void setNotices(List<Note> _val) {
        notices = _val;
    }
    /**
     * Every helper throws NullPointerException until a list is set, and remove or get throws
     * IndexOutOfBoundsException for a position outside 0 to size-1.
     */
    public void removeNotice(int position) { notices.remove(position); }
    public void removeAll() { notices.clear(); }
    public void addNotices(List<Note> _val) { notices.addAll(_val); }
    public List<Note> getNotices() {
        return notices;
    }
    public Note getNotice(int position) { return notices.get(position);}
    public int size() { return notices.size(); }
}
