/*
 * Checks SoundManager through CcUtils' sound calls against a recording SoundPool and Robolectric's
 * MediaPlayer shadow. Effects are created, played, paused, resumed, given volume and loop
 * settings, stopped and disposed, and nothing plays while terminating. Background music is loaded
 * from an asset, replaced, started, paused, stopped and unloaded, and it fades out and is released
 * after the activity pauses. A missing tune, or music the user is already playing, leaves the
 * player as it was.
 */
package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.pelrevex.fuzzlefree.Main;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Installs RecordingSoundPool as the SoundPool shadow for this class only.
 */
@Config(shadows = SoundTest.RecordingSoundPool.class)
public class SoundTest extends GameTest {
	/** The host's SoundPool, recording what reaches it. */
	@Implements(SoundPool.class)
	public static class RecordingSoundPool extends ShadowSoundPool {
		static final List<String> pool = new ArrayList<String>();
		static int loaded;
		/**
		 * Loads are numbered 1, 2, 3, and so on, so the nth sound loaded gets sound ID n.
		 */
		@Implementation protected int _load(FileDescriptor fd, long offset, long length, int priority) { return ++loaded; }
		@Implementation protected void pause(int id) { pool.add("pause(" + id + ")"); }
		@Implementation protected void resume(int id) { pool.add("resume(" + id + ")"); }
		@Implementation protected void stop(int id) { pool.add("stop(" + id + ")"); }
		@Implementation protected void setLoop(int id, int loop) { pool.add("setLoop(" + id + ", " + loop + ")"); }
		@Implementation protected void _setVolume(int id, float left, float right) { pool.add("setVolume(" + id + ", " + left + ")"); }
		@Override @Implementation
		protected int _play(int id, float left, float right, int priority, int loop, float rate, int player) {
			pool.add("play(" + id + ", " + left + ", " + loop + ")");
			// With a stream ID of 10 + id, the calls below that take a stream can be told from
			// those that take a sound.
			return 10 + id; // a stream ID that differs from the sound ID
		}
	}

	@Before
	public void startWithAnEmptyPool() {
		RecordingSoundPool.pool.clear();
		RecordingSoundPool.loaded = 0;
		// Every media source is reported as 60 s long, so the players can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		startGame();
	}

	@Test
	public void soundEffectsReachTheSoundPool() {
		// The refs are 0, 1 and 2, while the pool's sound IDs are 1, 2 and 3, so ref 1 plays sound
		// ID 2.
		assertEquals(asList(0, 1, 2), asList(CcUtils.createSound("tune.mp3"), CcUtils.createSound("tune.mp3"), CcUtils.createSound("tune.mp3")));
		CcUtils.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// The master factor is the music stream's volume of 6 over its maximum.
		float master = 6f / CcUtils.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		CcUtils.setSoundVolume(1, 0.5f);
		CcUtils.setSoundRepeat(1, true);
		CcUtils.playSound(1);
		CcUtils.pauseSound(1);
		CcUtils.pauseSound(1);
		CcUtils.setSoundVolume(1, 0.5f);
		CcUtils.setSoundRepeat(1, false);
		CcUtils.stopSound(1);
		// Before play there is no stream, so volume and loop reach the pool with stream 0, the
		// volume already scaled by master, and -1 to repeat. Play passes 0.5 and the loop of -1,
		// and returns stream 12. The second pauseSound resumes stream 12, and the later volume,
		// loop and stop calls go to stream 12.
		assertEquals(asList("setVolume(0, " + master * 0.5f + ")", "setLoop(0, -1)", "play(2, 0.5, -1)", "pause(12)", "resume(12)",
				"setVolume(12, " + master * 0.5f + ")", "setLoop(12, 0)", "stop(12)"), RecordingSoundPool.pool);
		assertFalse(CcUtils.getSoundRepeat(1));
		assertEquals(0.5f, CcUtils.getSoundVolume(1), 0f);
	}

	@Test
	public void nothingPlaysWhileTerminatingAndADisposedSoundIsDropped() {
		int ref = CcUtils.createSound("tune.mp3");
		// Pausing the activity sets terminating, so play and pause no longer reach the pool.
		controller.pause();
		CcUtils.playSound(ref);
		CcUtils.pauseSound(ref);
		assertEquals(asList(), RecordingSoundPool.pool);
		CcUtils.disposeSound(ref);
		assertFalse(SoundManager.Instance.map.containsKey(ref));
		// Disposal drops the ref, but the counter moves on: the next sound gets 1, not 0 again.
		assertEquals(1, CcUtils.createSound("tune.mp3"));
	}

	@Test
	public void musicPlaysFromAnAsset() {
		CcUtils.setSoundBGM("tune.mp3", 1f);
		CcUtils.startSoundBGM();
		// Setting a tune while one plays leaves BGM with the new volume of 0.6.
		CcUtils.setSoundBGM("tune.mp3", 0.6f); // a new tune while the first plays
		MediaPlayer bgm = SoundManager.Instance.BGM;
		assertEquals(0.6f, shadowOf(bgm).getLeftVolume(), 0f);
		CcUtils.startSoundBGM();
		assertTrue(bgm.isPlaying());
		assertTrue(CcUtils.soundBGMPlaying());
		CcUtils.pauseSoundBGM();
		assertEquals(State.PAUSED, shadowOf(bgm).getState());
		// After the pause, soundBGMPlaying turns false only once looper time has passed.
		idle(1001);
		assertFalse(CcUtils.soundBGMPlaying());
		CcUtils.startSoundBGM();
		CcUtils.stopSoundBGM();
		assertEquals(State.STOPPED, shadowOf(bgm).getState());
		// Unloading releases the player, leaving it in END, and clears BGM.
		CcUtils.unloadSoundBGM();
		assertEquals(State.END, shadowOf(bgm).getState());
		assertNull(SoundManager.Instance.BGM);
	}

	@Test
	public void musicThatCannotLoadOrWouldReplaceTheUsersLeavesThePlayerAlone() {
		// A tune that cannot be loaded leaves BGM null.
		CcUtils.setSoundBGM("missing.mp3", 1f);
		assertNull(SoundManager.Instance.BGM);
		CcUtils.setSoundBGM("tune.mp3", 1f);
		MediaPlayer bgm = SoundManager.Instance.BGM;
		shadowOf(CcUtils.audioManager).setIsMusicActive(true);
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(CcUtils.userIsPlayingMusic());
		// Once userIsPlayingMusic is true, a new tune leaves the existing player in place.
		CcUtils.setSoundBGM("tune.mp3", 1f);
		assertSame(bgm, SoundManager.Instance.BGM);
	}

	@Test
	public void musicFadesOutAndIsUnloadedAfterPause() {
		CcUtils.setSoundBGM("tune.mp3", 1f);
		MediaPlayer bgm = SoundManager.Instance.BGM;
		CcUtils.startSoundBGM();
		controller.pause();
		// The volume falls by 0.2 every 50 ms, 1.0 to 0.8 to 0.6, and by 400 ms the player is
		// released and BGM cleared.
		idle(50);
		assertEquals(0.8f, shadowOf(bgm).getLeftVolume(), 0.0001f);
		idle(50);
		assertEquals(0.6f, shadowOf(bgm).getLeftVolume(), 0.0001f);
		idle(300);
		assertNull(SoundManager.Instance.BGM);
		assertEquals(State.END, shadowOf(bgm).getState());
	}
}
