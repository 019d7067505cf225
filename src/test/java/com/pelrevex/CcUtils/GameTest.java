/*
 * Base class for the CcUtils tests. Each test gets a Main that Robolectric has taken through
 * setup, a calls list the engine side appends to, and helpers that play the GL thread's renderer
 * callbacks, advance the main looper and dispatch touches to the GL view. CcUtils, the managers
 * and InputRunnable keep static state that outlives any one activity. startMain therefore resets
 * that state before building Main, and a static field left out of the reset keeps its value from
 * the previous test.
 */
package com.pelrevex.CcUtils;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.pelrevex.engine.ShadowCcUtils;
import com.pelrevex.fuzzlefree.Main;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts Main as the program does, with the engine stand-in, after putting CcUtils' process-wide
 * state back to a fresh process's; the GL thread's part is played on the renderer by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	/**
	 * Drives Main's lifecycle in tests that pause, resume, stop or restart it.
	 */
	protected ActivityController<Main> controller;
	protected Main main;
	/**
	 * The same list object as ShadowCcUtils.calls, so clearing it here clears what the engine side
	 * appends to.
	 */
	protected final List<String> calls = ShadowCcUtils.calls;

	@Before
	public void startMain() {
		// Recorded calls are reset before anything else, so whatever Main's setup records belongs
		// to this test.
		ShadowCcUtils.reset();
		CcUtils.GLESRunnables.clear(); CcUtils.pendingInputOps.clear();
		CcUtils.queuedTextViewOps.clear(); CcUtils.menuItemClickEventsQueue.clear();
		// startingUp and firstFrame begin true and the other frame and lifecycle flags false, as
		// on a first launch.
		CcUtils.startingUp = CcUtils.firstFrame = true;
		CcUtils.secondFrame = CcUtils.inBackground = CcUtils.isDrawingFrame = false;
		CcUtils.hasPendingPause = CcUtils.hasPendingResume = CcUtils.lockReleased = false;
		CcUtils.awaitingCompleteFrame = CcUtils.awaitingForKeyboardDisplay = CcUtils.mayTerminate = false;
		// This flag is set through ReflectionHelpers, unlike its neighbours, which are assigned
		// directly.
		ReflectionHelpers.setStaticField(CcUtils.class, "hasPendingBackButton", false);
		// With externalPath null the path is worked out again in this test.
		CcUtils.sleepTime = -1; CcUtils.externalPath = null;
		// A new pasteboard map and an empty appsOnDevice keep entries and found apps from carrying
		// over.
		CcUtils.pasteboardMap = new CcUtils.PasteboardMap(""); CcUtils.appsOnDevice.clear();
		CcUtilsRenderer.initedFormat = false; CcUtilsRenderer.desiredFormat = PixelFormat.RGBA_8888;
		InputRunnable.mouseDown = false; InputRunnable.lastEventType = -1;
		TextFieldManager.Instance.map.clear(); TextFieldManager.Instance.counter = 0;
		SoundManager.Instance.map.clear(); SoundManager.Instance.counter = 0;
		SoundManager.Instance.Pool = null; SoundManager.Instance.BGM = null;
		SoundManager.Instance.terminating = SoundManager.Instance.actuallyPlayingBGM = false;
		SoundManager.Instance.startedPlayingBGM = false; SoundManager.Instance.BGMVolume = 1.0f;
		CcUtils.BusyIndicatorTask.layout = null; CcUtils.BusyIndicatorTask.bar = null;
		// setup takes Main through creation and resume and makes it visible.
		controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
	}

	/**
	 * Returns a GL10 proxy whose glGetString gives the vendor string whatever name is asked for.
	 * Every other method returns null.
	 */
	protected static GL10 gl(String vendor) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? vendor : null);
	}

	protected static void surfaceCreated(String vendor) {
		// Creates the surface on the test thread with a null EGLConfig.
		CcUtils.glView.Renderer.onSurfaceCreated(gl(vendor), null);
	}

	/**
	 * Each frame is drawn with the vendor "Test".
	 */
	protected static void frames(int count) {
		for (int i = 0; i < count; i++)
			CcUtils.glView.Renderer.onDrawFrame(gl("Test"));
	}

	/** A surface, the two start-up frames and UpdateTask's first run: the engine is then running. */
	protected void startGame() {
		surfaceCreated("Test");
		frames(2);
		// A second of main looper time lets the posted UpdateTask run once.
		idle(1000);
		// Clearing here leaves each test with only the calls it causes itself.
		calls.clear();
	}

	protected static void idle(long millis) {
		// Runs the main looper's tasks that fall due within the given time, advancing its clock by
		// that much.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Sends a single-pointer MotionEvent at the given view pixels and returns what
	 * dispatchTouchEvent answered, which is false during start-up.
	 */
	protected static boolean touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return CcUtils.glView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
