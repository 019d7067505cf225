package com.pelrevex.CcUtils;

import android.util.Log;
import android.view.MotionEvent;

/**
 * Injectable Runnable to inform the engine of touch or swipe actions.
 */
final class InputRunnable implements Runnable {
	/**
	 * If the mouse is down or not.
	 */
    static boolean mouseDown = false;
    /**
     * The last MotionEvent action (down or up) that was processed, or -1.
     */
    static int lastEventType = -1;
    /**
     * Touch down constant.
     */
    static final int TOUCH_DOWN = 0;
    /**
     * Touch drag constant.
     */
    static final int TOUCH_DRAG = 1;
    /**
     * Touch up constant.
     */
    static final int TOUCH_UP = 2;
    /**
     * Stores the next touch action.
     */
    public int action;
    /**
     * Stores the X position of the said touch.
     */
    int x;
    /**
     * Stores the Y position of the said touch.
     */
    int y;

    /**
     * Constructor sets the InputRunnable's action, x and y.
     * @param event MotionEvent of said InputRunnable.
     */
    InputRunnable(MotionEvent event, int x, int y) {
        // Only the action is taken from the event; coordinates are passed in already scaled.
        this.action = event.getAction();
        this.x = x;
        this.y = y;
    }
    
    /**
     * Process the change in input (up, down or drag) events.
     */
    public static void process(int x, int y, int action) {
    	if (!CcUtils.isReleaseBuild)
    		Log.d("CcUtils InputRunnable", "Got event with action: "+action+"; X: "+x+"; Y: "+y);
        switch(action) {
        case MotionEvent.ACTION_DOWN:
            // A repeated down with no move in between is dropped, so the engine never gets two
            // downs in a row.
            if (lastEventType == MotionEvent.ACTION_DOWN)
            {
                if (!CcUtils.isReleaseBuild)
                	Log.w("CcUtils InputRunnable", "Ignoring ACTION_DOWN due to a previous ACTION_DOWN being triggered just before it!?!");
                return;
            }
            else
            {
                // A stale press left over from a lost up is closed first, keeping down and up
                // strictly paired for the engine.
                if (mouseDown) {
                    CcUtils.onInput(TOUCH_UP, x, y);
                    if (!CcUtils.isReleaseBuild)
                    	Log.w("CcUtils InputRunnable", "Mouse-down called when mouse-down - forcing a mouse-up first!?!");
                }
                CcUtils.onInput(TOUCH_DOWN, x, y);
                mouseDown = true;
                if (!CcUtils.isReleaseBuild)
                	Log.d("CcUtils InputRunnable", "Processing ACTION_DOWN");
            }
            lastEventType = MotionEvent.ACTION_DOWN;
            break;
        case MotionEvent.ACTION_UP:
            if (lastEventType == MotionEvent.ACTION_UP)
            {
                if (!CcUtils.isReleaseBuild)
                	Log.w("CcUtils InputRunnable", "Ignoring ACTION_UP due to a previous ACTION_UP being triggered just before it!?!");
                return;
            }
            else
            {
                // An up with no matching down is turned into a tap by sending a down first.
                if(!mouseDown) {
                    CcUtils.onInput(TOUCH_DOWN, x, y);
                    mouseDown = true;
                    if (!CcUtils.isReleaseBuild)
                    	Log.w("CcUtils InputRunnable", "Mouse-up called when !mouse-down - forcing a mouse-down first!?!");
                }
                CcUtils.onInput(TOUCH_UP, x, y);
                mouseDown = false;
                if (!CcUtils.isReleaseBuild)
                	Log.d("CcUtils InputRunnable", "Processing ACTION_UP");
            }
            lastEventType = MotionEvent.ACTION_UP;
            break;
        case MotionEvent.ACTION_MOVE:
            // A move resets lastEventType, so a down or up after a drag is never dropped as a
            // repeat.
            lastEventType = -1;
            if (!mouseDown)
            {
                // A drag without a press is given a down first, so the engine always sees a press
                // before a drag.
                CcUtils.onInput(TOUCH_DOWN, x, y);
                mouseDown = true;
                if (!CcUtils.isReleaseBuild)
                	Log.w("CcUtils InputRunnable", "Drag called when !mouse-down - forcing a mouse-down first!?!");
            }
            CcUtils.onInput(TOUCH_DRAG, x, y);
            if (!CcUtils.isReleaseBuild)
            	Log.d("CcUtils InputRunnable", "Processing ACTION_MOVE");
            break;
        }
    }
    
    /**
     * Runs the process(x, y, action) method.
     */
	@Override
	public void run() {
		process(x, y, action);
	}
}
