/*
 * Progress listener for an audio record: each progress value is forwarded to
 * MOMLAudioRecord.notifyProgress, together with the index and tag given when the callback was
 * created.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.pub.object.MOMLAudioRecord;

public final class AudioRecordCallback extends ProgressListener {
    private MOMLAudioRecord record;
    private final String name;
    private final int index;
    private final String tag;

    public AudioRecordCallback(MOMLAudioRecord record, String name, int index, String tag) {
        this.record = record;
        this.name = name;
        this.index = index;
        this.tag = tag;
    }

    @Override
    public final void onProgress(int progress) {
        // The index and tag are fixed per callback, so one record can tell apart several callbacks
        // by them.
        MOMLAudioRecord.notifyProgress(this.record, this.index, progress, this.tag);
    }
}
