package com.pelrevex.CcUtils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

/**
 * The top-view of the game.
 */
public final class CcUtilsView extends GLSurfaceView {
	/**
	 * Stores if the object is waiting for changes to happen.
	 * @memberof CcUtilsView
	 */
    public boolean pendingStart = false;
    /**
     * Stores if the surface needs to be destroyed and recreated again.
     * @memberof CcUtilsView
     */
    public boolean needsRestart = false;
    /**
     * Stores an object of type CcUtilsRenderer.
     * @memberof CcUtilsView
     */
    public CcUtilsRenderer Renderer = new CcUtilsRenderer();
	
	/**
	 * Initialize the GLSurfaceView: set the EGL config and surface format and attach the renderer.
	 * @memberof CcUtilsView
	 */
	public CcUtilsView(Context context) {
		super(context);

		// The RGBA 8888 config is requested only for the default format; after an opaque restart
		// the default chooser is kept.
		if (CcUtilsRenderer.desiredFormat == PixelFormat.RGBA_8888) {
            setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		}
		
		setRenderer(Renderer);
		// The holder format must match desiredFormat, which the renderer may switch to OPAQUE
		// before the view is rebuilt.
		getHolder().setFormat(CcUtilsRenderer.desiredFormat);
	}	
	
	/**
	 * Listen for touches or swipes and inform the game. The input is processed right away through InputRunnable, or queued as a pending input operation while a frame is being drawn or the app is in the background.
	 * @memberof CcUtilsView
	 */	
	@Override
	public boolean onTouchEvent (MotionEvent event) {		
		boolean ret = false;
		
		if (!CcUtils.isReleaseBuild)
			Log.d("CcUtils onTouchEvent", "event = " + event + ", x=" + event.getX() + ", y=" + event.getY());
		
		// Touches during startup are reported as unhandled and never queued.
		if (CcUtils.startingUp) {
			return false;
		}
		
		// Prevent screen from turning off 
		{
			// Any touch resets the sleep timer and reacquires the wake lock only if it was
			// released, so acquire is never stacked.
			CcUtils.sleepTime = -1;
			if (CcUtils.lockReleased) {
				CcUtils.sleepLock.acquire();
				CcUtils.lockReleased = false;
			}
		}
	
		// Converts screen pixels to game units; with a factor of 2.0, a touch at x=400 becomes
		// 200.
		int x = (int)(event.getX() * (1 / CcUtils.screenFactorX()));
		int y = (int)(event.getY() * (1 / CcUtils.screenFactorY()));
		// Focus changes are handled before the input lock, on every touch, even ones that get
		// queued; the fields' bounds are in pixels, so the touch is too.
		TextFieldManager.Instance.processFocusChanges((int)event.getX(), (int)event.getY());

        // Locking renderUpdateTask keeps the drawing and background flags stable while choosing
        // between direct processing and the queue.
        synchronized (CcUtils.renderUpdateTask) {
            if (!CcUtils.isDrawingFrame && !CcUtils.inBackground)
            {
                InputRunnable.process(x, y, event.getAction());
            }
            else {
                // Queued ops keep only x, y and the action, so they can be replayed later in their
                // original order.
                CcUtils.pendingInputOps.add(new CcUtils.PendingInputOp(x, y, event.getAction()));
            }
            ret = true;
        }
		
		return ret;
	}
}
