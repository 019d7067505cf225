package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;

import org.junit.Test;

/**
 * Plays the GL thread's renderer callbacks by hand to check the frame loop. Queued GLES runnables
 * run ahead of each draw. A surface created while the keyguard restricts input waits until the
 * restriction lifts. A surface whose vendor string is "Android" leads to a new view, and a change
 * of the view's size is reported to the engine with new screen factors.
 */
public class GameLoopTest extends GameTest {
	@Test
	public void gameRunnablesRunOnEachFrameBeforeDraw() {
		startGame();
		// The runnable is not removed once it has run: it shows up again on the second frame, each
		// time ahead of the draw.
		CcUtils.addRunnable(CcUtilsRunnableEvent.GLES, () -> calls.add("runnable"));
		frames(2);
		assertEquals(asList("runnable", "draw", "runnable", "draw"), calls);
	}

	@Test
	public void aSurfaceCreatedUnderTheKeyguardStartsOnTheFirstFrameAfterIt() {
		KeyguardManager keyguard = (KeyguardManager) main.getSystemService(Context.KEYGUARD_SERVICE);
		// While input is restricted, pendingStart stays set and frames reach the engine with no
		// call at all.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		surfaceCreated("Test");
		assertTrue(CcUtils.glView.pendingStart);
		frames(2);
		assertEquals(asList(), calls);
		shadowOf(keyguard).setinRestrictedInputMode(false);
		frames(1);
		assertEquals(asList("drawLoadingScreen"), calls);
	}

	@Test
	public void anAndroidVendorSurfaceRestartsTheView() {
		CcUtilsView first = CcUtils.glView;
		// With the vendor "Android" no frame reaches the engine. After a second of main looper
		// time glView is a new view under topView, and a surface created on that view starts
		// normally.
		surfaceCreated("Android");
		frames(2);
		assertEquals(asList(), calls);
		idle(1000);
		assertNotSame(first, CcUtils.glView);
		assertSame(CcUtils.topView, CcUtils.glView.getParent());
		surfaceCreated("Android");
		frames(1);
		assertTrue(calls.contains("drawLoadingScreen"));
	}

	@Test
	public void aChangeOfTheViewsSizeIsReported() {
		// The first idle lets UpdateTask take the initial size and the clear drops its calls, so
		// only the report of the change remains.
		idle(1000);
		calls.clear();
		CcUtils.glView.layout(0, 0, 200, 300);
		idle(500);
		assertEquals(asList("reportScreenChange"), calls);
		// 200 / 320 and 300 / 480 both give 0.625.
		assertEquals(200 / 320f, CcUtils.screenFactorX(), 0.0001f);
		assertEquals(300 / 480f, CcUtils.screenFactorY(), 0.0001f);
	}
}
