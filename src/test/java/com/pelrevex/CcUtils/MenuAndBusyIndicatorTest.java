package com.pelrevex.CcUtils;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelrevex.engine.ShadowCcUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the options menu and the busy indicator. The engine's item titles become the activity's
 * menu, and a selection made before start-up reaches the engine on the frame after init. A
 * repeated showBusyIndicator adds no second bar, the bar is placed at game coordinates scaled to
 * pixels, and hideBusyIndicator removes it.
 */
public class MenuAndBusyIndicatorTest extends GameTest {
	@Test
	public void theEnginesMenuIsShownAndItsSelectionReachesTheEngineAfterStartUp() {
		// Titles come from ShadowCcUtils.menuItems, and the invalidate and idle make the activity
		// build the menu again.
		ShadowCcUtils.menuItems = new String[] { "Restart", "Help" };
		main.invalidateOptionsMenu();
		idle(0);
		Menu menu = shadowOf(main).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("Restart", menu.getItem(0).getTitle());
		assertEquals("Help", menu.getItem(1).getTitle());

		// Item index 1 is selected before any surface exists. It reaches the engine as
		// onOptionMenuItemClick(1) on the frame after init, not during the start-up frames.
		main.onOptionsItemSelected(menu.getItem(1));
		surfaceCreated("Test");
		frames(2);
		assertEquals(asList("drawLoadingScreen", "drawLoadingScreen", "init"), calls);
		frames(1);
		assertEquals("onOptionMenuItemClick(1)", calls.get(calls.size() - 1));
	}

	@Test
	public void theBusyIndicatorShowsOnceAtTheScaledPlaceAndHides() {
		idle(1000); // UpdateTask takes the GL view's size
		CcUtils.showBusyIndicator(100, 200);
		idle(0);
		// The second call with the same place adds no second ProgressBar.
		CcUtils.showBusyIndicator(100, 200);
		idle(0);
		List<ProgressBar> bars = progressBars(main.getWindow().getDecorView(), new ArrayList<ProgressBar>());
		assertEquals(1, bars.size());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bars.get(0).getLayoutParams();
		// Margins are the game coordinates times the screen factors, truncated to int.
		assertEquals((int) (100 * CcUtils.screenFactorX()), params.leftMargin);
		assertEquals((int) (200 * CcUtils.screenFactorY()), params.topMargin);
		assertTrue(bars.get(0).isIndeterminate());

		CcUtils.hideBusyIndicator();
		idle(0);
		assertEquals(0, progressBars(main.getWindow().getDecorView(), new ArrayList<ProgressBar>()).size());
	}

	/**
	 * Walks the view tree depth first, adds every ProgressBar to found and returns that same list.
	 */
	private static List<ProgressBar> progressBars(View view, List<ProgressBar> found) {
		if (view instanceof ProgressBar)
			found.add((ProgressBar) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				progressBars(((ViewGroup) view).getChildAt(i), found);
		return found;
	}
}
