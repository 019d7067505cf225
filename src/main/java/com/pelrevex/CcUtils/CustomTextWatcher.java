package com.pelrevex.CcUtils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches a CustomTextField and keeps the user's edits in its internal info.
 */
final class CustomTextWatcher implements TextWatcher {
	/**
	 * Raised while the code sets the text itself, so that change is not taken as the user's.
	 */
	public boolean settingMyself = false;
	/**
	 * The text field being watched.
	 */
	final CustomTextField field;
	
	CustomTextWatcher(CustomTextField field) {
		this.field = field;
	}
	
	/**
	 * A change made by the user becomes the field's text, to be reported on Done or loss of focus.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Text the code sets itself is skipped here, so it never lands in selfInfo or gets flagged
		// as the user's.
		if (settingMyself)
			return;
		field.selfInfo.text = s.toString();
		// The flag makes the edit reportable on Done or loss of focus.
		field.selfInfo.modifiedSinceLastUpdate = true;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
