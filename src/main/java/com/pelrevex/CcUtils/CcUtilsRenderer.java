package com.pelrevex.CcUtils;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer class which contains all the callbacks called by the OpenGL ES system, such as drawing a frame.
 */
final class CcUtilsRenderer implements GLSurfaceView.Renderer {
	/**
	 * Stores whether the format was inited or not.
	 */
	static boolean initedFormat = false;
	/**
	 * Stores the desired renderer format.
	 */
	static int desiredFormat = PixelFormat.RGBA_8888;

	/**
	 * Every time it gets called, draw a frame, if we're not in the middle of a surface restart.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
        // The flag is read outside the lock, so a restart requested during onSurfaceCreated skips
        // every frame until the surface is recreated.
        if (!CcUtils.glView.needsRestart) {
            synchronized(this) {
                CcUtils.onDrawFrame();
                // Cleared only after a full frame has been drawn under the renderer lock.
                CcUtils.awaitingCompleteFrame = false;
            }
        }
	}

	/**
	 * Unimplemented. Unused.
	 * @param gl Unused.
	 * @param width Unused.
	 * @param height Unused.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
        
	}
	
	/**
	 * Request a surface restart with an opaque format if the GL vendor reports "Android".
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {		
		if (!initedFormat) {
			initedFormat = true;
			// Only the first surface creation checks the vendor; later creations go straight to
			// onGLSurfaceCreated.
			if (gl.glGetString(GL10.GL_VENDOR).compareTo("Android") == 0)
			{
				desiredFormat = PixelFormat.OPAQUE;
                // Returning here skips onGLSurfaceCreated, so the engine sees no surface until the
                // restarted one arrives.
                CcUtils.glView.needsRestart = true; //we need to restart!
                return;
			}
		}
        synchronized(this) {
            CcUtils.onGLSurfaceCreated();
        }
	}
}
