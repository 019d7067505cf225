package com.pelrevex.CcUtils;

/**
 * Class used for a sound's internal state and reference.
 * 
 */
final class InternalSoundInfo {
	/**
	 * Stores the sound's ID as reported by the SoundPool.
	 */
	int soundID = -1;
	/**
	 * Stores the ID of the stream that the SoundPool's last play started.
	 */
	int streamID = 0;
	/**
	 * Stores if the sound is paused or not.
	 */
	boolean paused = false;
	/**
	 * Stores if the sound is repeating or not.
	 */
	boolean repeating = false;
	/**
	 * Stores the volume of the entire sound.
	 */
	float volume = 0;
	/**
	 * Stores the reference to the sound as internally registered by us.
	 */
	int ref;
}
