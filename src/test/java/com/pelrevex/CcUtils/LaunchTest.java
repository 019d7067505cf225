package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelrevex.fuzzlefree.Main;

import org.junit.Test;

/** The launch job; the README's start command runs it and reads what it prints. */
public class LaunchTest extends GameTest {
	@Test
	public void startingMainRunsTheEngine() {
		assertEquals("Fuzzle Free", Main.appName);
		assertSame(CcUtils.topView, CcUtils.glView.getParent());
		surfaceCreated("Test");
		frames(3);
		// This is printed so the start command's output shows the engine calls.
		System.out.println("Engine calls: " + calls);
		// Two loading-screen frames come first, init runs on the second, and the third frame
		// draws.
		assertEquals(asList("drawLoadingScreen", "drawLoadingScreen", "init", "draw"), calls);
	}
}
