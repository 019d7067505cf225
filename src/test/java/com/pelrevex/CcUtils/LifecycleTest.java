package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.os.Handler;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.pelrevex.fuzzlefree.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Checks how Main's lifecycle reaches the engine and the device. Pausing releases the wake lock
 * and sets the sound manager terminating, and pauseGame and resumeGame reach the engine only once
 * UpdateTask has had main looper time. Stopping finishes the activity only after
 * appShouldTerminate(true). One test covers when internal files are copied to the external path at
 * start, and another covers the five-minute wake lock timeout and a touch taking the lock again.
 */
public class LifecycleTest extends GameTest {
	@Test
	public void pauseAndResumeReachTheEngineThroughUpdateTask() {
		startGame();
		// The latest wake lock is the one Main took while starting.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		controller.pause();
		assertFalse(lock.isHeld());
		assertTrue(SoundManager.Instance.terminating);
		// pauseGame is not sent during pause itself but only after looper time.
		idle(2000);
		assertEquals(asList("pauseGame"), calls);
		controller.resume();
		assertTrue(lock.isHeld());
		idle(500);
		assertEquals(asList("pauseGame", "resumeGame"), calls);
	}

	@Test
	public void stopFinishesTheActivityOnlyWhenTheEngineSaidSo() {
		controller.pause().stop();
		assertFalse(main.isFinishing());
		CcUtils.appShouldTerminate(true);
		// After appShouldTerminate(true) the next stop finishes the activity.
		controller.restart().resume().pause().stop();
		assertTrue(main.isFinishing());
	}

	@Test
	public void aDebugStartAfterARunThatDidNotEndProperlyCopiesTheInternalFilesAndAReleaseStartDoesNot() throws IOException {
		FileOutputStream out = new FileOutputStream(new File(main.getFilesDir(), "save.dat"));
		out.write(7);
		out.close();
		// The run ends properly through onDestroy, which reports exiting.
		CcUtils.onDestroy();
		assertEquals(asList("exiting"), calls);
		// The first new Main follows a run that ended properly and copies nothing. The second
		// follows one that did not, but copies nothing either while the package keeps its default
		// signatures.
		Robolectric.buildActivity(Main.class).setup();
		File copy = new File(CcUtils.externalDataPath(), "save.dat");
		assertFalse(copy.exists());
		Robolectric.buildActivity(Main.class).setup(); // Main is a release build
		assertFalse(copy.exists());
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures =
				new Signature[] { new Signature("00") }; // as a device has
		// Only with the signatures replaced and init called directly is the one-byte save.dat
		// copied to the external path.
		CcUtils.init(main, RenderingBehaviour.ReloadTexturesOnResume, new Handler(), false);
		assertEquals(1, copy.length());
	}

	@Test
	public void fiveMinutesWithoutATouchReleaseTheWakeLockAndATouchTakesItAgain() {
		startGame();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// At 299 s the lock is still held, and 2 s later, past 300000 ms with no touch, it is
		// released.
		idle(299000);
		assertTrue(lock.isHeld());
		idle(2000);
		assertFalse(lock.isHeld());
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		assertTrue(lock.isHeld());
	}
}
