package org.fenmevex.moml.core.framework;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * A MediaPlayer that keeps track of its playback state.
 *
 */
public final class StatefulMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /* Member variables ------------------------------------------------------- */

    /**
	 * The state of the media player.
	 */
    private PlayerState state;

    /**
	 * The completion listener for playback finish
	 */
    private OnCompletionListener completionListener;

    /**
	 * The prepared listener for prepared media
	 */
    private OnPreparedListener preparedListener;

    /* Constructors ----------------------------------------------------------- */

    /**
     * Create and initialize the media player.  Also register listeners to record state
     * changes.
     *
     */
    public StatefulMediaPlayer() {
        /*
		 * Setup listeners for state changes.
		 */
        super.setOnPreparedListener(this);
        // The player registers itself with super so it sees every state change. The overridden
        // setters below only store the caller's listener.
        super.setOnCompletionListener(this);
        state = PlayerState.IDLE;
    }

    /* Member functions ---------------------------------------------- */

    /**
     * Return the player state.
     *
     * @return the player state
     */
    public final PlayerState getState() {
        return state;
    }

    /**
     * On completion of playback, note the completed state and forward to the
     * completion listener.
     *
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public final void onCompletion(final MediaPlayer mp) {
        // State is set before forwarding, so the listener already sees COMPLETED.
        state = PlayerState.COMPLETED;
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }
    }

    /**
     * On finish of preparing media, note the prepared state and forward to the
     * prepared listener.
     *
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public final void onPrepared(final MediaPlayer mp) {
        // State is set before forwarding, so the listener already sees PREPARED.
        state = PlayerState.PREPARED;
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    /**
     * Pause playing media and note paused state.
     *
     * @see android.media.MediaPlayer#pause()
     */
    @Override
    public final void pause() {
        // State is updated only after super returns. If super throws, the recorded state is left
        // as it was.
        super.pause();
        state = PlayerState.PAUSED;
    }

    /**
     * Prepare media asynchronously and note preparing state.
     *
     * @see android.media.MediaPlayer#prepareAsync()
     */
    @Override
    public final void prepareAsync() {
        super.prepareAsync();
        // onPrepared later moves this to PREPARED.
        state = PlayerState.PREPARING;
    }

    /**
     * Reset media and note idle state.
     *
     * @see android.media.MediaPlayer#reset()
     */
    @Override
    public final void reset() {
        super.reset();
        state = PlayerState.IDLE;
    }

    /**
     * Sets the data source (FileDescriptor) to use and notes initialized state.
     *
     * @param fd the FileDescriptor for the file to play
     * @param offset the offset into the file where the data to be played starts, in bytes
     * @param length the length in bytes of the data to be played
     *
     * @see android.media.MediaPlayer#setDataSource(java.io.FileDescriptor, long, long)
     */
    @Override
    public final void setDataSource(final FileDescriptor fd, final long offset, final long length) throws IOException {
        super.setDataSource(fd, offset, length);
        state = PlayerState.INITIALIZED;
    }

    /**
     * Sets the data source as a content Uri or path
     *
     * @param path the pathname of the file to be played, if the file is local
     *
     * @see android.media.MediaPlayer#setDataSource(java.lang.String)
     */
    @Override
    public final void setDataSource(final String path) throws IOException {
        super.setDataSource(path);
        // The state moves to INITIALIZED only from IDLE, and only once super has taken the source.
        if (state == PlayerState.IDLE) {
            state = PlayerState.INITIALIZED;
        }
    }

    /**
     * Sets the listener for completion
     *
     * @see android.media.MediaPlayer#setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener)
     */
    @Override
    public final void setOnCompletionListener(final OnCompletionListener onCompletionListener) {
        // This only stores the listener. super keeps this object as its listener, and onCompletion
        // forwards to the stored one.
        this.completionListener = onCompletionListener;
    }

    /**
     * Sets the listener for prepared
     *
     * @see android.media.MediaPlayer#setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener)
     */
    @Override
    public final void setOnPreparedListener(final OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    /**
     * Start playing media and note started state if playing.
     *
     * @see android.media.MediaPlayer#start()
     */
    @Override
    public final void start() {
        super.start();
        // STARTED is recorded only if playback is running once start returns; otherwise the
        // previous state stays.
        if (isPlaying()) {
            state = PlayerState.STARTED;
        }
    }

    /**
     * Stop playing media and note stopped state.
     *
     * @see android.media.MediaPlayer#stop()
     */
    @Override
    public final void stop() {
        super.stop();
        state = PlayerState.STOPPED;
    }
}
