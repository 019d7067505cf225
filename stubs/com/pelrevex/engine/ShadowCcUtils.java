/*
 * Stand-in for the game's native engine (libCcUtils), which is not part of this project and is
 * not rebuilt: a Robolectric shadow of CcUtils that takes the place of its native methods. It
 * records what reaches the engine, in order, and answers its questions from fields a test sets.
 */
package com.pelrevex.engine;

import com.pelrevex.CcUtils.CcUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

@Implements(CcUtils.class)
public class ShadowCcUtils {
	/** Every call that reached the engine, in order, with its arguments. */
	public static final List<String> calls = new ArrayList<String>();
	/** The bytes given to getFileData, joined. */
	public static final ByteArrayOutputStream fileData = new ByteArrayOutputStream();
	/** What the last getFileDescriptor call was given. */
	public static FileDescriptor descriptor;
	public static long descriptorStart, descriptorLength;
	/** The engine's answers. */
	public static boolean shouldDraw, respondsToBackButton;
	public static String[] menuItems;

	/** Forgets what was recorded and takes back the answers; a test calls it before it starts. */
	public static void reset() {
		calls.clear();
		fileData.reset();
		descriptor = null;
		descriptorStart = descriptorLength = 0;
		shouldDraw = respondsToBackButton = false;
		menuItems = null;
	}

	@Implementation protected static void onBackButtonPressed() { calls.add("onBackButtonPressed"); }
	@Implementation protected static void draw() { calls.add("draw"); }
	@Implementation protected static void init() { calls.add("init"); }
	@Implementation protected static void drawLoadingScreen() { calls.add("drawLoadingScreen"); }
	@Implementation protected static void initGL() { calls.add("initGL"); }
	@Implementation protected static void reloadTextures() { calls.add("reloadTextures"); }
	@Implementation protected static void exiting() { calls.add("exiting"); }
	@Implementation protected static void pauseGame() { calls.add("pauseGame"); }
	@Implementation protected static void resumeGame() { calls.add("resumeGame"); }
	@Implementation protected static void triggerCrash() { calls.add("triggerCrash"); }
	@Implementation protected static void reportScreenChange() { calls.add("reportScreenChange"); }
	@Implementation protected static void informExitAttempt() { calls.add("informExitAttempt"); }

	@Implementation
	protected static void onInput(int action, int x, int y) {
		calls.add("onInput(" + action + ", " + x + ", " + y + ")");
	}

	@Implementation
	protected static void informTextChange(int ref) {
		calls.add("informTextChange(" + ref + ")");
	}

	@Implementation
	protected static void onOptionMenuItemClick(int r) {
		calls.add("onOptionMenuItemClick(" + r + ")");
	}

	@Implementation
	protected static void getFileData(byte[] data) {
		calls.add("getFileData(" + (data == null ? "null" : data.length) + ")");
		if (data != null)
			fileData.write(data, 0, data.length);
	}

	@Implementation
	protected static void getFileDescriptor(FileDescriptor fd, long start, long length) {
		calls.add("getFileDescriptor(" + (fd == null ? "null" : "fd") + ", " + start + ", " + length + ")");
		descriptor = fd;
		descriptorStart = start;
		descriptorLength = length;
	}

	@Implementation protected static boolean shouldDraw() { return shouldDraw; }
	@Implementation protected static boolean respondsToBackButton() { return respondsToBackButton; }

	@Implementation
	protected static int optionMenuItemCount() {
		return menuItems == null ? 0 : menuItems.length;
	}

	@Implementation
	protected static String optionMenuItemValue(int r) {
		return menuItems == null ? null : menuItems[r];
	}
}
