package com.pelrevex.CcUtils;

import android.graphics.Color;
import android.widget.RelativeLayout;

import java.util.TreeMap;

/**
 * Class to control TextField objects in CcUtilsLib.
 * 
 */
public final class TextFieldManager {
	/**
	 * Emulates a singleton.
	 */
	public static final TextFieldManager Instance = new TextFieldManager();
	
	/**
	 * Stores all the text fields currently active (though not necessarily shown to the user!).
	 * @memberof TextFieldManager
	 */
	public TreeMap<Integer, InternalTextFieldInfo> map = new TreeMap<Integer, InternalTextFieldInfo>();
	/**
	 * Number of text fields created.
	 * @memberof TextFieldManager
	 */
	public int counter = 0;
    /** 
    * currently focused textfield we need to communicate when no longer in focus 
    * \b Note: We only communicate with the end-user's code once we lose focus.
    * @memberof TextFieldManager
    */
    public CustomTextField focusedTextField = null;
    /**
     * Display style used for the text fields.
     * @memberof TextFieldManager
     */
    public TextFieldStyle textFieldStyle = TextFieldStyle.Transparent;
    
    /**
     * Move the text fields by the amount required.
     * @param amount amount of units to move.
     * @memberof TextFieldManager
     */
    public void offsetTextFields(int amount) {
        // Iterates over a copy of the values so the loop is unaffected if the map changes.
        synchronized (CcUtils.context) {
        	
            for (InternalTextFieldInfo tf : map.values().toArray(new InternalTextFieldInfo[0])) {
            	// Fields whose view is not created yet are skipped, as in processFocusChanges.
            	if (tf.field == null)
            		continue;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)tf.field.getLayoutParams(); 
                // Adds to the current margin, so calling twice moves the fields twice; amount can
                // be negative.
                lp.topMargin += amount;
                tf.field.setLayoutParams(lp);
            }
        }
    }
    
	/**
	 * Clear all of the text fields.
	 * @memberof TextFieldManager
	 */
    public void clearTextFields() {
        synchronized(CcUtils.context) {
        	// Queued view operations are dropped before the views go, so none of them runs on a
        	// removed field.
        	CcUtils.queuedTextViewOps.clear();
        	
            for (InternalTextFieldInfo tf : map.values().toArray(new InternalTextFieldInfo[0])) {
                // Fields are removed from the layout but kept in the map, so references still
                // resolve afterwards.
                CcUtils.topView.removeView(tf.field);
            }
            CcUtils.inputMethodManager.hideSoftInputFromWindow(CcUtils.glView.getWindowToken(), 0);
        }
	}
        
    /**
     * Obtain a specified text field specified as an argument. If not already taken, create the text field.
     * @param i Reference for the text field.
     * @return The text field's internal info.
     * @memberof TextFieldManager
     */    
    public InternalTextFieldInfo getTextField(Integer i) {
        InternalTextFieldInfo ti;
        if (!map.containsKey(i))
        {
            ti = new InternalTextFieldInfo();
            ti.isPassword = false;
            ti.visible = true;
            ti.field = null;
            // Defaults are white text on a transparent background, with grey placeholder text.
            ti.foregroundColor = Color.WHITE;
            ti.backgroundColor = Color.TRANSPARENT;
            ti.foregroundPlaceholderColor = Color.GRAY;
            ti.ref = i;            
            map.put(i, ti);
            // counter counts creations and is not lowered by disposeTextField.
            ++counter;
        }
        else
            ti = map.get(i);
        return ti;
    }
    
    /**
     * Dispose of a specific TextField identified with 'i' as its reference.
     * @param i Reference for the text field.
     * @memberof TextFieldManager
     */
    public void disposeTextField(Integer i) {
        if (!map.containsKey(i))
            return;
        // Only the map entry is removed; the view stays attached unless it was removed before.
        map.remove(i);
    }

    /**
     * Look for any changes in the focus objects and inform through TextFieldManager if necessary.
     * @param x X position of the Touch Event.
     * @param y Y position of the Touch Event.
     * @return boolean Whether a focused text field lost its focus.
     * @memberof TextFieldManager
     */
	public boolean processFocusChanges(int x, int y)
	{
		boolean ret = false;
		boolean clearFocus = true;
		for (InternalTextFieldInfo tf : map.values().toArray(new InternalTextFieldInfo[0])) {
			// Only a field with focus is checked; fields that were never created are skipped.
			if (tf.field == null || !tf.field.hasFocus)
				continue;
			// Bounds are inclusive; a field at x=10 with width 100 keeps focus for touches at x 10
			// through 110.
			if (x < tf.position.x
				|| x > (tf.position.x + tf.size.x)
				|| y < tf.position.y
				|| y > (tf.position.y + tf.size.y))
			{
				tf.field.clearComposingText();
				tf.field.clearFocus();
				CcUtils.inputMethodManager.hideSoftInputFromWindow(tf.field.getWindowToken(), 0);
				// Only the first focused field is checked; once it is found, the loop stops
				// whether or not the touch is inside it.
				clearFocus = false;
                ret = true; //we need to make sure TextFields get informed
                break;
			}
			clearFocus = false;
			break;
		}
		
		// With no focused field, any touch hides the keyboard.
		if (clearFocus)
		{
			CcUtils.inputMethodManager.hideSoftInputFromWindow(CcUtils.glView.getWindowToken(), 0);
		}
		
		return ret;
	}
}
