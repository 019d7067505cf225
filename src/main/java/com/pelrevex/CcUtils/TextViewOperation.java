package com.pelrevex.CcUtils;

import android.view.ViewGroup;

/**
 * Internal information about an operation.
 */
final class TextViewOperation {
	/**
	 * The type of operation the TextView needs to apply to the text field.
	 */
	TextViewOperationType type;
	/**
	 * The internal text field information.
	 */
	InternalTextFieldInfo info;
	/**
	 * The parameters that the text field/view needs to be configured with while processed.
	 */
	ViewGroup.LayoutParams params;
	/**
	 * The font size which the text view needs to be set at.
	 */
	int fontSize;
	/**
	 * The name of the font the text view needs to be set with.
	 */
	String fontName;
}
