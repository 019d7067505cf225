package com.pelrevex.CcUtils;

/**
 * The style of the TextField.
 * 
 */
public enum TextFieldStyle {
    /**
     * TextField keeps the colors from its info; new fields default to white text on a transparent background.
     */
	Transparent,
    
    /**
     * TextField is forced to black text on a white background.
     */
    Default,
}
