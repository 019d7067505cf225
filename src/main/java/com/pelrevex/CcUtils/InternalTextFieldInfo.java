package com.pelrevex.CcUtils;

import android.graphics.Point;

/**
 * Private class holding structural information about a text field.
 */
final class InternalTextFieldInfo {
	/**
	 * Whether or not the text field is a password field.
	 */
    public boolean isPassword;
    /**
     * Whether or not the user can view the text field.
     */
    public boolean visible;
    /**
     * The custom EditText text field as replacement for the default Android-provided one.
     */
    public CustomTextField field;
    /**
     * The foreground (or text) color.
     */
    public int foregroundColor;
	/**
	 * The background color.
	 */
    public int backgroundColor;
    /**
     * The foreground (or text) color for the placeholder text.
     */
    public int foregroundPlaceholderColor;
    /**
     * The position of the text field.
     */
    public Point position;
    /**
     * The size of the text field.
     */
    public Point size;
    /**
     * The reference to the text field as stored by us.
     */
    public int ref;
    /**
     * The placeholder text.
     */
    public String placeholderText;
    /**
     * The current text inside the text field.
     */
    public String text;
    /**
     * Indicates if the text field was modified.
     */
    public boolean modifiedSinceLastUpdate;
    /**
     * Indicates if this text field needs an offset to the top. At first it requires one, although after being offset once, the value needs to be set to false.
     */
    public boolean needsOffset;
    /**
     * The top margin for the text field.
     */
    public int topMargin;
    
    /**
     * Constructs a regular text field.
     */
    InternalTextFieldInfo() {
        // Both strings start empty, so length checks on them never see null.
        placeholderText = "";
        text = "";
        modifiedSinceLastUpdate = false; 
        // New fields start as needing their top offset applied once.
        needsOffset = true;
    }
}
