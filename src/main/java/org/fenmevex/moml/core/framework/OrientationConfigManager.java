package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 화면방향 설정 엔트리 목록을 관리한다.
 */
public final class OrientationConfigManager {
    /**
     * Entries are kept in insertion order. addEntry keeps names unique, and the first one added
     * wins.
     */
    private ArrayList entries;

    public OrientationConfigManager() {
        this.entries = new ArrayList();
    }

    private void updateEntry(final String oldEntryName, final String newEntryName, final String mode) {
        OrientationEntry entry = findEntry(oldEntryName);
        if (entry != null) {
            entry.setMode(mode);
            entry.setName(newEntryName);
        }
    }

    /**
     * 엔트리 이름으로 엔트리 검색
     * @param entryName 엔트리 이름
     * @return 엔트리 이름이 매치하는 첫 엔트리, 없으면 null
     */
    public final OrientationEntry findEntry(final String entryName) {
        OrientationEntry entry = null;
        for (Iterator iter = entries.iterator(); iter.hasNext();) {
            OrientationEntry e = (OrientationEntry) iter.next();
            // Every stored entry must have a non-null name, or this comparison throws.
            if (e.getName().equals(entryName)) {
                entry = e;
                break;
            }
        }
        return entry;
    }

    /**
     * 사용할 방향 결정. 사용가능한 화면방향인지 결정 후 사용 불가능한 옵션이면 현재 방향과 반대 방향 사용.
     * @param currentOri 현재 화면방향
     * @return 사용할 화면방향
     */
    public final Orientation resolveOrientation(final Orientation currentOri) {
        Orientation targetOri = currentOri;

        // currentOri.ordinal() indexes ORIENTATIONS, so MAX must never be passed here.
        OrientationEntry firstEntry = findEntry(OrientationEntry.ORIENTATIONS[currentOri.ordinal()]);
        ArrayList options = (firstEntry != null) ? firstEntry.getOptions() : null;

        // An entry with options keeps the current orientation; the option values are not examined
        // here.
        if (options == null) {  // 설정되지 않으면 현재 방향과 반대 방향
            targetOri = (currentOri == Orientation.PORTRAIT) ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
        }

        return targetOri;
    }

    /** tmpportrait, tmplandscape 엔트리 처리 */
    public final void fixTmpEntries() {
        OrientationEntry tmpPortrait = findEntry("tmpportrait");
        OrientationEntry tmpLandscape = findEntry("tmplandscape");
        OrientationEntry portrait = findEntry("portrait");
        OrientationEntry landscape = findEntry("landscape");

        // Removal comes before renaming, so a tmp entry never duplicates an existing real name.
        if (tmpPortrait != null && portrait != null) entries.remove(tmpPortrait);   // portrait 가 있으면 tmpportrait 제거
        if (tmpLandscape != null && landscape != null) entries.remove(tmpLandscape); // landscape 가 있으면 tmplandscape 제거

        if (tmpPortrait != null && portrait == null) updateEntry("tmpportrait", "portrait", "fixed,fixed");
        if (tmpLandscape != null && landscape == null) updateEntry("tmplandscape", "landscape", "fixed,fixed");
    }

    public final void addEntry(final OrientationEntry entry) {
        // A second entry with an already stored name is dropped without notice.
        OrientationEntry oldEntry = findEntry(entry.getName());
        if (oldEntry == null) {
            entries.add(entry);
        }
    }
}
