package com.pelrevex.CcUtils;

/**
 * Enum for the type of text view operations possible.
 */
enum TextViewOperationType {
	/**
	 * The order of the constants is their ordinal, so changing it changes any code that depends on
	 * the ordinal.
	 */
	Add, Visibility, Remove, SetText, SetPassword,
}
