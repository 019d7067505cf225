package com.pelrevex.CcUtils;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.util.TreeMap;

/**
 * Loads and manages sound and music handling, via Android's SoundPool implementation for sound and MediaPlayer class for BGM.
 */
public final class SoundManager {
	/**
	 * Singleton instance.
	 */
	public static final SoundManager Instance = new SoundManager();
	
	/**
	 * All the sounds currently allocated.
	 */
	public TreeMap<Integer, InternalSoundInfo> map = new TreeMap<Integer, InternalSoundInfo>();
	/**
	 * How many sounds have been loaded.
	 */
	public int counter = 0;
    /**
     * If the BGM has started playing or not.
     */
	boolean startedPlayingBGM = false;
    /**
     * If the game has been stopped or not, effectively disabling all effects until the game starts again.
     */
	boolean terminating = false;
    /**
     * Compares the current time with this variable to check if the BGM is playing or not.
     */
    long lastTimePlayedBGM = 0;
    /**
     * If the BGM is actually playing or not.
     */
    public boolean actuallyPlayingBGM = false;
    /**
     * The BGM's volume.
     */
    public float BGMVolume = 1.0f;
    /**
     * SoundPool for all the sounds. The first constructor parameter indicates the max number of sounds played at once.
     */
    public SoundPool Pool = null;
    /**
     * MediaPlayer for the BGM. It should be a separate instance due to it being played along with all the other sounds individually.
     */
    public MediaPlayer BGM = null;
	
	SoundManager() {
	}
	
	/**
	 * Release the sound pool.
	 */
	@Override
	public final void finalize()
	{
		Pool.release();
		Pool = null;
	}

	/**
	 * Load a sound according to the fileName given.
	 * @param fileName File name of the sound to be loaded. \b Note: Files are loaded only from inside the APK's main assets directory.
	 * @return int Reference to the sound as registered by CcUtilsLib and not as a SoundID in the pool.
	 */
	public int createSound(String fileName) {
		synchronized(Instance) {
			if (Pool == null)
			{
				// The pool is created lazily on first load and allows up to 8 streams at once.
				Pool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			}
			
			AssetFileDescriptor fd = null;
			
			// The next reference is the current counter; getSound creates the entry and increments
			// counter, so references go 0, 1, 2 and so on.
			int n = counter;
	        InternalSoundInfo si = getSound(n);
			
			CcUtils.Assert(si != null);
			
			try {
				fd = CcUtils.context.getAssets().openFd(fileName);
			}
			catch (Exception e) {
				if (e.getMessage() != null)
					Log.d("CcUtils Assert", e.getMessage());
				CcUtils.Assert(false);
			}
			
			// If openFd failed, fd is still null when it reaches load.
			si.soundID = Pool.load(fd, 1);
			try {
				if (fd != null)
					fd.close();
			}
			catch (Exception e) {}
			
			if (!CcUtils.isReleaseBuild)
				Log.d("CcUtils createSound", "Created sound '"+fileName+"' with ID '"+si.soundID+"'");
			
			// Callers get the internal reference, not the SoundPool ID.
			return n;
		}
	}
	
	/**
	 * Request the pool to unload the sound.
	 * @param ref Reference to the sound's int value.
	 */
	public void destroySound(int ref) {
		synchronized(Instance) {
			if (Pool == null)
				return;
			
			InternalSoundInfo si = getSound(ref);
	        
	        // Unloading leaves the map entry and its soundID, so the reference still resolves
	        // afterwards.
	        CcUtils.Assert(si != null && si.soundID != -1);
			
			Pool.unload(si.soundID);
		}
	}
	
	/**
	 * Stop the sound from playing.
	 * @param ref Reference to the sound's int value.
	 */
	public void stopSound(int ref) {
		synchronized(Instance) {
			if (Pool == null)
				return;
			
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);
			si.paused = false;
			
			// paused is cleared before stopping, so a later pauseSound calls pause, not resume.
			Pool.stop(si.streamID);
		}
	}

	/**
	 * Pause or resume the sound's playback.
	 * @param ref Reference to the sound's int value.
	 */
	public void pauseSound(int ref) {
		synchronized(Instance) {
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);
			
			// While terminating the call does nothing, and the paused flag stays as it was.
			if (!terminating)
			{
				// This toggles: the same call pauses a playing sound and resumes a paused one.
				if (si.paused) {
					Pool.resume(si.streamID);
					si.paused = false;
				}
				else {
					Pool.pause(si.streamID);
					si.paused = true;
				}
			}
		}
	}

	/**
	 * Get the sound's volume level.
	 * @param ref Reference to the sound's int value.
	 * @return Volume of the sound.
	 */
	public float getSoundVolume(int ref) {		
		synchronized(Instance) {
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);
			
			return si.volume;
		}
	}

	/**
	 * Set the sound's volume level.
	 * @param ref Reference to the sound's int value.
	 * @param value Volume level (0-1).
	 */
	public void setSoundVolume(int ref, float value) {
		synchronized(Instance) {			
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);		
			si.volume = value;	
			// The master level is the music stream fraction; volume 6 of max 15 gives 0.4, and a
			// value of 0.5 gives 0.2.
			float masterSoundEffectVolume = (float)CcUtils.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / CcUtils.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			masterSoundEffectVolume *= value;
			Pool.setVolume(si.streamID, masterSoundEffectVolume, masterSoundEffectVolume);					
		}
	}

	/**
	 * Play the sound (ASYNC!).
	 * @param ref Reference to the sound's int value.
	 */
	public void playSound(int ref) {
		synchronized(Instance) {
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);
			
			if (!terminating)
			{
				si.paused = false;
				// play uses the stored volume without the master level and the stored repeat, at
				// normal rate (rate 1.0).
				si.streamID = Pool.play(si.soundID, si.volume, si.volume, 1, si.repeating ? -1 : 0, 1.0f);
			}
		}
	}

	/**
	 * Set the sound to loop.
	 * @param ref Reference to the sound's int value.
	 * @param value If the sound should loop or not.
	 */
	public void setRepeat(int ref, boolean value) {
		synchronized(Instance) {
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);
			
			si.repeating = value;
			// SoundPool loop -1 means loop forever and 0 means play once.
			Pool.setLoop(si.streamID, value ? -1 : 0);
		}
	}

	/**
	 * Get the sound's loop state.
	 * @param ref Reference to the sound's int value.
	 * @return If the sound is looping or not.
	 */
	public boolean getRepeat(int ref) {
		synchronized(Instance) {
			InternalSoundInfo si = getSound(ref);
			
			CcUtils.Assert(si != null && si.soundID != -1);
			
			return si.repeating;
		}
	}

	/**
	 * Set the BGM's path.
	 * @param path Path to the BGM.
	 */
	public void setBGM(String path) {
		synchronized(Instance) {
			if (terminating)
				return;
			
			// If the user is playing music, the current BGM is kept as it is and not replaced.
			if (CcUtils.userIsPlayingMusic)
			{
				//user is playing music, don't want to interfere
				return;
			}
			
			// The old player is released, and with it its playing state.
			if (BGM != null)
				BGM.release();
			actuallyPlayingBGM = false;
			BGM = new MediaPlayer();
			if (!CcUtils.isReleaseBuild)
				Log.d("CcUtils setBGM", "Attempting to load BGM '"+path+"'");
			AssetFileDescriptor fd = null;
			try {
				fd = CcUtils.context.getAssets().openFd(path);
				
				BGM.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
				BGM.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()); 
				fd.close();
				fd = null;
				BGM.prepare();				
			}
			catch (Exception e) {
				// On any failure the descriptor is closed and BGM becomes null, so later BGM calls
				// return without doing anything.
				try {
					if (fd != null)
						fd.close();
				}
				catch (Exception e2) {}
				if (BGM != null)
				{
					BGM.release();
					BGM = null;
				}
			}			
		}
	}

	/**
	 * Set the BGM's volume.
	 * @param value Volume level (0-1).
	 */
	public void setBGMVolume(float value) {
		synchronized(Instance) {
			if (BGM == null)
			{
				return;
			}
			try {
				BGM.setVolume(value, value);
				// The stored volume changes only if the player accepted the new value.
				BGMVolume = value;
			}
			catch (Exception e) {
				return;
			}			
		}
	}

	/**
	 * Start playing the BGM aka unpause.
	 */
	public void startBGM() {
		synchronized(Instance) {
			if (BGM == null)
			{
				return;
			}
			// The flag guards against starting twice; it is also how pause and stop know whether
			// to act.
			if (!actuallyPlayingBGM)
			{
				actuallyPlayingBGM = true;
				BGM.start();
			}
		}
	}

	/**
	 * Pause playing the BGM.
	 */
	public void pauseBGM() {
		synchronized(Instance) {
			if (BGM == null)
			{
				return;
			}
			if (actuallyPlayingBGM)
			{
				actuallyPlayingBGM = false;
				BGM.pause();
			}
		}
	}

	/**
	 * Stop playing the BGM.
	 */
	public void stopBGM() {
		synchronized(Instance) {
			if (BGM == null)
			{
				return;
			}
			if (actuallyPlayingBGM)
			{
				actuallyPlayingBGM = false;
				BGM.stop();
			}
		}
	}
	
	/**
	 * Stop the BGM if playing and release its player.
	 */
	public void unloadBGM() {
		synchronized(Instance) {
			if (BGM != null)
			{
				if (actuallyPlayingBGM)
				{
					BGM.stop();
				}
				actuallyPlayingBGM = false;
				BGM.release();
				BGM = null;
			}
		}
	}

	/**
	 * Checks whether the BGM is playing or not. Once playback was seen, the player state is only rechecked after more than a second has passed.
	 * @return If the BGM is playing or not.
	 */
	public boolean isBGMPlaying() {
		synchronized(Instance) {
			if (startedPlayingBGM)
			{
				// Once playback has been seen, the player is polled at most once a second; in
				// between the cached answer is returned.
				if (System.currentTimeMillis() - lastTimePlayedBGM > 1000)
				{
					startedPlayingBGM = actuallyPlayingBGM && BGM!=null && BGM.isPlaying();
					lastTimePlayedBGM = System.currentTimeMillis();
					
					// This picks up playback that ended by itself, so startBGM can start it again.
					if (actuallyPlayingBGM && BGM != null)
						actuallyPlayingBGM = BGM.isPlaying();
				}
				return startedPlayingBGM;
			}
			else
			{
				startedPlayingBGM = actuallyPlayingBGM && BGM!=null && BGM.isPlaying();
				if (startedPlayingBGM)
					lastTimePlayedBGM = System.currentTimeMillis();
				return startedPlayingBGM;
			}
		}
	}
	
    /**
     * Unknown references create a new entry and bump counter, so looking up a missing ref always
     * returns a fresh object.
     */
    public InternalSoundInfo getSound(Integer i) {
    	InternalSoundInfo ret;
    	if (!map.containsKey(i))
    	{    		
    		ret = new InternalSoundInfo();
    		ret.ref = i;
    		map.put(i, ret);
    		++counter;
    	}
    	else
    		ret = map.get(i);
    	return ret;
    }
    
    /**
     * Removing an entry does not lower counter, so references are never handed out twice by
     * createSound.
     */
    public void disposeSound(Integer i) {
    	if (!map.containsKey(i))
    		return;
    	map.remove(i);
    }
}
