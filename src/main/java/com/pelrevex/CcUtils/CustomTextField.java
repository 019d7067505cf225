package com.pelrevex.CcUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Custom class for Android's EditText.
 */
final class CustomTextField extends EditText {
	/**
	 * Stores the internal info relative to this EditText.
	 */
	public InternalTextFieldInfo selfInfo;
	/**
	 * Stores if this EditText has focus or not.
	 */
	public boolean hasFocus = false;
	/**
	 * Stores the CustomTextWatcher relative to this EditText.
	 */
	public CustomTextWatcher watcher;
	
	/**
	 * Creates a CustomTextField for the EditText with the parameters as their initial status and configuration values.
	 * @memberof CustomTextField
	 */
	CustomTextField(Context context, InternalTextFieldInfo info) {
		super(context);

        selfInfo = info;

		// The Default style overwrites the shared info colors, so the info object keeps black on
		// white after this.
		if (TextFieldManager.Instance.textFieldStyle == TextFieldStyle.Default)
		{
			//we're not gonna do transparent, simply force black text on a white background
			info.foregroundColor = Color.BLACK;
        	info.backgroundColor = Color.WHITE;
		}
		
        setBackgroundColor(info.backgroundColor);
        setTextColor(info.foregroundColor);        
		setInputType(InputType.TYPE_CLASS_TEXT);		
        setImeOptions(EditorInfo.IME_ACTION_DONE);
		watcher = new CustomTextWatcher(this);
		addTextChangedListener(watcher);
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				boolean handled = false;
				// SEARCH and a hardware Enter key down also count as submitting the text.
				if (actionId == EditorInfo.IME_ACTION_DONE
					|| actionId == EditorInfo.IME_ACTION_SEARCH	
					|| (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
			    {
					// Text is reported once per edit batch; the flag stops a second report when
					// focus is later lost.
					if(selfInfo.modifiedSinceLastUpdate)  {
	                    selfInfo.modifiedSinceLastUpdate = false;
	                    CcUtils.informTextChange(selfInfo.ref);
	                }
					CcUtils.inputMethodManager.hideSoftInputFromWindow(CcUtils.glView.getWindowToken(), 0);
					handled = true;
			    }
				return handled;
			}
		});
	}

    
    /**
     * When the focus has changed, we also change the hasFocus variable; on losing focus a pending text change is reported to CcUtils, and the placeholder or regular text is shown.
     */
    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
   		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    	hasFocus = gainFocus;

        if (hasFocus) {
			// The last field to gain focus becomes the manager's focused field; it is not cleared
			// on focus loss.
			TextFieldManager.Instance.focusedTextField = this;
            CcUtils.awaitingForKeyboardDisplay = true;
        }
        else {
            // Losing focus reports any unreported edit, so changes reach CcUtils even without a
            // Done action.
            if(selfInfo.modifiedSinceLastUpdate)  {
            	selfInfo.modifiedSinceLastUpdate = false;
            	CcUtils.informTextChange(selfInfo.ref);
            }
        }
        // With no placeholder the displayed text is left as it is.
        if(selfInfo.placeholderText.length() > 0) {
        if(hasFocus || selfInfo.text.length() != 0) {
            if (!CcUtils.isReleaseBuild)
            	Log.d("CcUtils CustomTextField", "Setting regular Text '"+selfInfo.text+"'");
            // settingMyself lets the watcher tell programmatic changes apart from user edits, so
            // the swap does not mark the field modified.
            watcher.settingMyself = true;
        	setText(selfInfo.text);
            watcher.settingMyself = false;
            setTextColor(selfInfo.foregroundColor);
        }
        else {
        	if (!CcUtils.isReleaseBuild)
            	Log.d("CcUtils CustomTextField", "Setting Placeholder Text '"+selfInfo.placeholderText+"'");
            watcher.settingMyself = true;
        	setText(selfInfo.placeholderText);
            watcher.settingMyself = false;
        	setTextColor(selfInfo.foregroundPlaceholderColor);
        }
        }
    }
}
