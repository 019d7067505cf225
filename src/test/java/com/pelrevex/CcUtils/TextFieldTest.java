/*
 * Checks text fields from the engine's side and the user's. A field added in game units becomes an
 * EditText under topView once a frame completes and UpdateTask hands on the queued operations. The
 * user's edits reach the engine as informTextChange on Done or on loss of focus, while text the
 * engine sets is not reported back. A placeholder shows while the field is empty and unfocused.
 * Taps keep or clear focus, and password, visibility, vertical offset and disposal reach the
 * views.
 */
package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** On a 640x960 screen, so that game units and pixels differ. */
@Config(qualifiers = "w640dp-h960dp-mdpi")
public class TextFieldTest extends GameTest {
	/**
	 * Adds a 100x20 field at game position 100,100 with font size 12, and applies the operations
	 * so its view exists.
	 */
	private int addField() {
		int ref = CcUtils.addTextField(100, 100, 100, 20, "", 12);
		applyOperations();
		return ref;
	}

	/** The frame that completes, then UpdateTask hands the queued operations on. */
	private static void applyOperations() {
		frames(1);
		idle(1000);
	}

	private static CustomTextField field(int ref) {
		// The EditText behind the given ref, or an error when the view has not been created.
		return TextFieldManager.Instance.getTextField(ref).field;
	}

	private static int topMargin(int ref) {
		return ((RelativeLayout.LayoutParams) field(ref).getLayoutParams()).topMargin;
	}

	@Test
	public void theUserTypesIntoAFieldAndTheEngineGetsTheText() {
		startGame();
		int ref = addField();
		CustomTextField field = field(ref);
		assertSame(CcUtils.topView, field.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
		float fx = CcUtils.screenFactorX(), fy = CcUtils.screenFactorY();
		// The view is 4 units left of and above the field, 104 units wide and 32 high, each scaled
		// by the screen factor and truncated.
		assertEquals(asList((int) (96 * fx), (int) (96 * fy), (int) (104 * fx), (int) (32 * fy)),
				asList(params.leftMargin, topMargin(ref), params.width, params.height));
		assertEquals(0xFF000000, field.getCurrentTextColor());
		assertEquals(0xFFFFFFFF, ((ColorDrawable) field.getBackground()).getColor());
		calls.clear();

		field.requestFocus();
		field.setText("hello");
		// Done after the user's text reports informTextChange(ref), and the text can then be read
		// through getTextFieldText.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(asList("informTextChange(" + ref + ")"), calls);
		assertEquals("hello", CcUtils.getTextFieldText(ref));
	}

	@Test
	public void onlyTheUsersEditsAreReportedAndThePlaceholderShowsWhileEmptyAndUnfocused() {
		startGame();
		int ref = addField();
		CustomTextField field = field(ref);
		// Text set with true is a placeholder: it shows in grey while the field is empty and
		// unfocused, and focusing clears it and turns the text black.
		CcUtils.setTextFieldText(ref, "Name", true);
		applyOperations();
		assertEquals("Name", field.getText().toString());
		assertEquals(0xFF888888, field.getCurrentTextColor());

		field.requestFocus();
		assertEquals("", field.getText().toString());
		assertEquals(0xFF000000, field.getCurrentTextColor());
		// Text the engine sets with false shows in the field, and Done does not report it, since
		// only the user's edits mark the field modified.
		CcUtils.setTextFieldText(ref, "Ann", false);
		applyOperations();
		assertEquals("Ann", field.getText().toString());
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(calls.contains("informTextChange(" + ref + ")"));

		field.setText("Bob");
		// The user's "Bob" is reported when focus is lost, without Done.
		field.clearFocus();
		assertEquals("informTextChange(" + ref + ")", calls.get(calls.size() - 1));
		assertEquals("Bob", field.getText().toString());
	}

	@Test
	public void aTapInsideTheFocusedFieldKeepsItsFocusAndATapOutsideClearsIt() {
		startGame();
		addField(); // never focused
		// A second field at game y 300 keeps it apart from the first, which is never focused.
		InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(CcUtils.addTextField(100, 300, 100, 20, "", 12));
		applyOperations();
		CustomTextField field = info.field;
		field.requestFocus();
		// A tap at the centre of the focused field keeps its focus, and a tap at 600,900 outside
		// both fields clears it.
		touch(MotionEvent.ACTION_DOWN, info.position.x + info.size.x / 2, info.position.y + info.size.y / 2);
		assertTrue(field.hasFocus());
		touch(MotionEvent.ACTION_UP, 600, 900);
		assertFalse(field.hasFocus());
	}

	@Test
	public void passwordVisibilityDisposalAndOffsetReachTheViews() {
		startGame();
		int ref = addField();
		int other = addField();
		CcUtils.setTextFieldPassword(ref, true);
		CcUtils.setTextFieldVisibility(ref, false);
		applyOperations();
		assertTrue(field(ref).getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(View.INVISIBLE, field(ref).getVisibility());

		int top = topMargin(ref), otherTop = topMargin(other);
		// This field's view is not made until the next frame and UpdateTask, so offsetTextFields
		// moves only the two existing views, each topMargin by 10.
		CcUtils.addTextField(100, 100, 100, 20, "", 12); // its view is not created yet
		TextFieldManager.Instance.offsetTextFields(10);
		assertEquals(asList(top + 10, otherTop + 10), asList(topMargin(ref), topMargin(other)));

		CustomTextField disposed = field(ref);
		// After one looper pass the view is out of the layout and the ref is gone from the map.
		CcUtils.disposeTextField(ref);
		idle(0);
		assertNull(disposed.getParent());
		assertFalse(TextFieldManager.Instance.map.containsKey(ref));
	}
}
