package com.pelrevex.CcUtils;

/**
 * EventType when executing a Runnable on a different thread.
 */
public enum CcUtilsRunnableEvent {
	/**
	 * Run Runnable on the OpenGL ES thread.
	 */
	GLES,
}
