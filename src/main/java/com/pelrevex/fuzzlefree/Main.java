package com.pelrevex.fuzzlefree;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.pelrevex.CcUtils.CcUtils;
import com.pelrevex.CcUtils.CcUtilsActivityInterface;
import com.pelrevex.CcUtils.EncryptionType;
import com.pelrevex.CcUtils.RenderingBehaviour;
import com.pelrevex.CcUtils.TextFieldManager;
import com.pelrevex.CcUtils.TextFieldStyle;

/** <p>The kickoff point of the Android application. Its main purpose
 * is to initialize CcUtils.</p>
 */
 
public class Main extends Activity implements CcUtilsActivityInterface {

	public static Main Instance = null;
	
	/** The application's name, as returned by getAppName(). */
	public static String appName = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the static reference is already in place during the rest of
		// creation.
		Main.Instance = this;
		super.onCreate(savedInstanceState);
		
		// Read before CcUtils.init, which receives this activity, so getAppName no longer returns
		// null from that point on.
		appName = this.getResources().getString(R.string.app_name);
		
		// The last argument is the negation of DEBUG, so release builds pass true.
		CcUtils.init(this, RenderingBehaviour.ReloadTexturesOnResume, new Handler(), !BuildConfig.DEBUG);
		
		TextFieldManager.Instance.textFieldStyle = TextFieldStyle.Default;
	}
	
	@Override
	public void onPause() {
		CcUtils.onPause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		CcUtils.onStop();
		super.onStop();
	}
	
	@Override
	public void onResume() {
		CcUtils.onResume();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		CcUtils.onDestroy();
		
		// Forcibly kill the process
        System.exit(0);
        
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Platforms older than Eclair never call onBackPressed on their own, so the first Back
		// press is routed there by hand; repeats and later platforms take the standard path.
		if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.onBackPressed();
			handled = true;
		} else {
			// If it wasn't the first press of the Back key, call up
			// the standard behavior
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		// Back is handed to CcUtils without calling super, so the activity is not finished by
		// default.
		CcUtils.onBackPressed();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The engine's items are read each time the menu is shown: index as id, value as title.
		menu.clear();
		for (int i = 0, count = CcUtils.optionMenuItemCount(); i < count; i++)
			menu.add(Menu.NONE, i, i, CcUtils.optionMenuItemValue(i));
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The selected index reaches the engine on the next frame after start-up.
		CcUtils.addOptionsMenuItemClickEvent(item.getItemId());
		return true;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	//
	// Implementation of the CcUtilsActivityInterface, to access
	// obfuscated data stored in the APK file and such.
	//
	//
	/////////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getAppName() {
		return appName;
	}
		
	@Override
	public byte[] getEncryptedData(EncryptionType ID) {
		byte[] data = null;
		
		// Only Base64 yields an array; any other type returns null.
		switch(ID) {
			case Base64:
				// Placeholder: the obfuscated licensing key bytes go here
				data = new byte[392];
				break;
		}
		
		return data;
	}
	
	public void openFacebookSession() {
		
	}
	
	@Override
	public String getFacebookAppId() {
		return null;
	}
	
	public Object getFacebookSession() {
		return null;
	}
	
	public void closeFacebookSession() {
		
	}
	
}
