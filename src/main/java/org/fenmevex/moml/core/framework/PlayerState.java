package org.fenmevex.moml.core.framework;

/**
 * State of the media player.
 */
public enum PlayerState
{
	/**
	 * StatefulMediaPlayer starts in IDLE and returns to it on reset.
	 */
	IDLE,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	PAUSED,
	STOPPED,
	COMPLETED
}
