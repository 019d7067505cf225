package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.pelrevex.engine.ShadowCcUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Checks how touches and the back button reach the engine. Touches arrive in game units as down 0,
 * move 1 and up 2, with repeats dropped and a missing down supplied. They are held while a frame
 * is drawn or the app is in the background, and are delivered after the next draw. Back shows an
 * exit question when the engine does not take it, pausing and resuming the engine around it;
 * otherwise back is passed to the engine on the next frame.
 */
public class TouchAndBackTest extends GameTest {
	@Test
	public void touchesReachTheEngineInGameUnits() {
		startGame();
		float fx = CcUtils.screenFactorX(), fy = CcUtils.screenFactorY();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		touch(MotionEvent.ACTION_MOVE, 120, 220);
		touch(MotionEvent.ACTION_UP, 120, 220);
		// Pixel coordinates are divided by the screen factors and truncated.
		int x = (int) (100 / fx), y = (int) (200 / fy), x2 = (int) (120 / fx), y2 = (int) (220 / fy);
		assertEquals(asList("onInput(0, " + x + ", " + y + ")", "onInput(1, " + x2 + ", " + y2 + ")",
				"onInput(2, " + x2 + ", " + y2 + ")"), calls);
	}

	@Test
	public void touchesFollowTheEnginesRules() {
		// During start-up dispatch answers false and nothing reaches the engine.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 0, 0)); // during start-up
		assertEquals(asList(), calls);
		startGame();
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 0);
		touch(MotionEvent.ACTION_UP, 0, 0);
		// A down after a down and an up after an up are dropped.
		assertEquals(asList("onInput(0, 0, 0)", "onInput(2, 0, 0)"), calls);
		calls.clear();
		InputRunnable.process(0, 0, MotionEvent.ACTION_MOVE);
		// A move right after an up gets a down sent ahead of it.
		assertEquals(asList("onInput(0, 0, 0)", "onInput(1, 0, 0)"), calls);
		InputRunnable.process(0, 0, MotionEvent.ACTION_UP);
		calls.clear();
		InputRunnable.lastEventType = -1;
		// With lastEventType reset to -1, an up is also preceded by a down.
		InputRunnable.process(0, 0, MotionEvent.ACTION_UP);
		assertEquals(asList("onInput(0, 0, 0)", "onInput(2, 0, 0)"), calls);
	}

	@Test
	public void touchesWhileAFrameIsDrawnOrInTheBackgroundWaitForTheFrame() {
		startGame();
		// The down, sent while a frame is drawn, and the up, sent in the background, are both
		// held. They reach the engine in order after the draw that follows resume.
		CcUtils.isDrawingFrame = true;
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		CcUtils.isDrawingFrame = false;
		controller.pause();
		idle(1000);
		touch(MotionEvent.ACTION_UP, 0, 0);
		assertEquals(asList("pauseGame"), calls);
		controller.resume();
		idle(500);
		frames(1);
		assertEquals(asList("pauseGame", "resumeGame", "draw", "onInput(0, 0, 0)", "onInput(2, 0, 0)"), calls);
	}

	@Test
	public void backAsksWhetherToExitWhenTheEngineDoesNotTakeIt() {
		// Back during start-up shows no dialog.
		main.onBackPressed(); // during start-up
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		startGame();
		main.onBackPressed();
		AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(question.isShowing());
		assertEquals("Are you sure you want to exit 'Fuzzle Free'?", shadowOf(question).getMessage().toString());
		idle(1000);
		assertEquals(asList("pauseGame"), calls);

		// No resumes the engine after looper time, and the dialog is gone.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(500);
		assertEquals(asList("pauseGame", "resumeGame"), calls);

		main.onBackPressed();
		// Yes finishes the activity and tells the engine with informExitAttempt.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(main.isFinishing());
		assertTrue(calls.contains("informExitAttempt"));
	}

	@Test
	public void backReachesTheEngineOnTheNextFrameWhenItTakesIt() {
		startGame();
		// When the engine takes back, no dialog is shown and onBackButtonPressed arrives after the
		// next frame's draw.
		ShadowCcUtils.respondsToBackButton = true;
		main.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(asList(), calls);
		frames(1);
		assertEquals(asList("draw", "onBackButtonPressed"), calls);
	}
}
