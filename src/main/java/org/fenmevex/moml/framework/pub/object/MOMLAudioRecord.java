/*
 * record numbers each call, stores its onProgress script under that number and builds an
 * AudioRecordCallback that carries the number and tag. It resolves file to a path, then starts a
 * thread that reads PCM from the microphone, writes it to the file and passes a percentage to that
 * callback after each chunk. notifyProgress looks up the script stored for the number and runs it
 * in the root window.
 */
package org.fenmevex.moml.framework.pub.object;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.core.framework.AudioRecordCallback;
import org.fenmevex.moml.core.framework.ProgressListener;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * The script object "audioRecord": record(file, seconds, onProgress, tag) records the microphone
 * for that long, as 8 kHz 16-bit mono PCM, into file (a storage: URL or a path), on a worker
 * thread. onProgress is called from the root window with (index, percent, tag) as the recording
 * advances, index counting this object's recordings from 1.
 */
public class MOMLAudioRecord
{
	private static final int RATE = 8000;

	private final MOMLContext momlContext;
	private final HashMap<Integer, String> callbacks = new HashMap<Integer, String>();
	private int recordings;

	public MOMLAudioRecord(MOMLContext momlContext)
	{
		this.momlContext = momlContext;
	}

	public void record(final String file, int seconds, String onProgress, String tag)
	{
		int index = ++recordings;
		callbacks.put(index, onProgress);
		final ProgressListener listener = new AudioRecordCallback(this, file, index, tag);
		final String path = momlContext.getResFileManager().calculateResPath(file);
		// Bytes to record: 8000 samples a second × 2 bytes × seconds, so 5 s gives 80000.
		final int total = RATE * 2 * seconds;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
				byte[] buffer = new byte[size];
				recorder.startRecording();
				try (OutputStream out = new FileOutputStream(path)) {
					// Each read asks for no more than the bytes still owed, so the file ends
					// exactly at total. A read that returns 0 or less ends the loop early.
					for (int done = 0, n; done < total && (n = recorder.read(buffer, 0, Math.min(size, total - done))) > 0; ) {
						out.write(buffer, 0, n);
						done += n;
						// Percent of bytes written: 40000 of 80000 gives 50.
						listener.onProgress(done * 100 / total);
					}
				} catch (IOException e) {
					momlContext.setError("audioRecord.write", e.toString(), file);
				} finally {
					// Runs whether or not writing failed, so the recorder is always stopped and
					// released.
					recorder.stop();
					recorder.release();
				}
			}
		}).start();
	}

	public static void notifyProgress(MOMLAudioRecord record, int index, int progress, String tag)
	{
		MOMLHelper.runFunction(record.momlContext.getEngine().getRoot(), record.callbacks.get(index), index, progress, tag);
	}

	private static ObjectApiInfo objApiInfo;

	public static ObjectApiInfo getObjectApiInfo()
	{
		if (objApiInfo == null) {
			objApiInfo = ObjectApiInfo.createObjectApiInfo("audioRecord", "1.0.0", "1.0.0", "", (ObjectApiInfo) null);
			objApiInfo.registerMethod("record", null, 4, "1.0.0", "1.0.0", "");
		}
		return objApiInfo;
	}
}
