package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;

/**
 * Forwards each progress value to the record, along with the index and tag fixed at construction.
 */
public final class AudioRecordCallback extends ProgressListener {
    private MOMLAudioRecord record;
    private final String name;
    private final int index;
    private final String tag;

    public AudioRecordCallback(MOMLAudioRecord record2, String name2, int index2, String tag2) {
        this.record = record2;
        this.name = name2;
        this.index = index2;
        this.tag = tag2;
    }

    @Override
    public final void onProgress(int progress) {
        MOMLAudioRecord.notifyProgress(this.record, this.index, progress, this.tag);
    }
}
