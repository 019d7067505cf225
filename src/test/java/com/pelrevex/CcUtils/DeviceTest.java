/*
 * Checks CcUtils' device-facing calls against Robolectric's shadows, each test starting from
 * GameTest's freshly set up Main. The calls covered are the integer pasteboard and its file
 * written on onDestroy, and reading another installed app's pasteboard and state file once the
 * platform level is lowered below 14. The tests also cover starting activities for a browser and
 * another app, the device ID's order of fallbacks and the network check. Finally they cover the
 * screen, path and music queries after start-up.
 */
package com.pelrevex.CcUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelrevex.fuzzlefree.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@Config(qualifiers = "hdpi")
public class DeviceTest extends GameTest {
	/**
	 * Package name of the second app that two tests put on the device, either through the package
	 * manager shadow or as a launch target.
	 */
	private static final String OTHER = "com.pelrevex.other";

	@Test
	public void thePasteboardHoldsIntsAndIsWrittenOnDestroy() {
		CcUtils.addIntToPasteboard("best", 42);
		assertEquals(42, CcUtils.readIntFromPasteboard("best"));
		// A key that was never stored reads back as 0xBAADF00D, not as 0.
		assertEquals(0xBAADF00D, CcUtils.readIntFromPasteboard("none"));
		// onDestroy writes the map to the pasteboard file under internalPath, and a new
		// PasteboardMap built from that path reads it back, so the 42 checked here has gone
		// through the file.
		CcUtils.onDestroy();
		assertEquals(Integer.valueOf(42), new CcUtils.PasteboardMap(CcUtils.internalPath()).map.get("best"));
	}

	@Test
	public void anInstalledAppsPasteboardAndStateFileAreReadBeforePlatform14() throws Exception {
		PackageInfo other = new PackageInfo();
		other.packageName = OTHER;
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = OTHER;
		// The other package gets a data directory of its own in a fresh temporary folder, and its
		// files directory is then taken from createPackageContext.
		other.applicationInfo.dataDir = Files.createTempDirectory(OTHER).toString();
		shadowOf(main.getPackageManager()).installPackage(other);
		File otherFiles = main.createPackageContext(OTHER, Context.CONTEXT_RESTRICTED).getFilesDir();
		otherFiles.mkdirs();
		// The pasteboard file is written in the layout PasteboardMap reads: an int count of 1,
		// then one key and one value as UTF strings. The value "7" is stored as text and read back
		// below as the int 7.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(otherFiles, "pasteboard.dat")));
		out.writeInt(1);
		out.writeUTF("level");
		out.writeUTF("7");
		out.close();
		// Three bytes, so the copy can be checked by its length of 3.
		new FileOutputStream(new File(otherFiles, "state.sav")).write(new byte[] { 1, 2, 3 });

		// At the real SDK level haveAppOnDevice answers false even for the installed package, so
		// SDK_INT is lowered to 13 through reflection for the calls that should find it.
		assertFalse(CcUtils.haveAppOnDevice(OTHER, false)); // platform 14 and later
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
		try {
			assertFalse(CcUtils.haveAppOnDevice("com.pelrevex.absent", false));
			assertTrue(CcUtils.haveAppOnDevice(OTHER, false));
		} finally {
			// Restored in finally so that later tests in the same JVM see the real level even when
			// an assertion above throws.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// "level" was never added in this process, so the 7 can only come from the other app's
		// pasteboard.dat, which became readable once haveAppOnDevice found that app.
		assertEquals(7, CcUtils.readIntFromPasteboard("level"));
		// The file is copied from the other app's files directory into internalPath, keeping all 3
		// bytes. A name that is not there gives false.
		assertTrue(CcUtils.copyStateFile("state.sav"));
		assertEquals(3, new File(CcUtils.internalPath(), "state.sav").length());
		assertFalse(CcUtils.copyStateFile("absent.sav"));
	}

	@Test
	public void goingToTheOtherAppAndTheBrowserStartTheirActivities() {
		CcUtils.launchBrowser("http://localhost/news");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://localhost/news"), browser.getData());
		CcUtils.goToAppAndQuit(OTHER);
		// The started component is the package name plus ".Main", and the current activity is
		// finishing afterwards.
		assertEquals(new ComponentName(OTHER, OTHER + ".Main"), shadowOf(main).getNextStartedActivity().getComponent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theDeviceIdFallsBackToAndroidIdThenEmpty() {
		TelephonyManager phone = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device ID is used first. When it is null the ANDROID_ID setting is used,
		// and when that is null too the result is the empty string.
		shadowOf(phone).setDeviceId("35000");
		assertEquals("35000", CcUtils.deviceID());
		shadowOf(phone).setDeviceId(null);
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
		assertEquals("a1b2", CcUtils.deviceID());
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("", CcUtils.deviceID());
	}

	@Test
	public void aNetworkConnectionIsWifiOrMobileConnected() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		// With mobile and Wi-Fi both disconnected there is no connection, and either one connected
		// is enough.
		assertFalse(CcUtils.hasNetworkConnection());
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		assertTrue(CcUtils.hasNetworkConnection());
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		assertTrue(CcUtils.hasNetworkConnection());
	}

	/**
	 * Builds a NetworkInfo of the given type, available, in the CONNECTED or DISCONNECTED state.
	 * The type name is set through the private mTypeName field because newInstance takes no name.
	 */
	private static NetworkInfo info(int type, String name, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	@Test
	public void theDeviceCallsDescribeThisDevice() {
		// startingUp stays true until startGame's surface, two frames and first UpdateTask run are
		// done.
		assertTrue(CcUtils.startingUp());
		startGame();
		assertFalse(CcUtils.startingUp());
		assertEquals(Build.VERSION.RELEASE, CcUtils.systemVersion());
		assertEquals(Build.MANUFACTURER + " " + Build.MODEL, CcUtils.deviceModel());
		assertEquals(java.util.Locale.getDefault().getLanguage(), CcUtils.deviceLanguage());
		// The factors are the GL view's size over 320x480 game units, and the hdpi qualifier gives
		// a density of 1.5.
		assertEquals(CcUtils.glView.getWidth() / 320f, CcUtils.screenFactorX(), 0.0001f);
		assertEquals(CcUtils.glView.getHeight() / 480f, CcUtils.screenFactorY(), 0.0001f);
		assertEquals(1.5f, CcUtils.screenDensity(), 0f);
		assertEquals(main.getFilesDir().getAbsolutePath(), CcUtils.internalPath());
		// The external path ends in a slash, and the directory exists once asked for.
		assertTrue(CcUtils.externalDataPath().endsWith("/Android/data/com.pelrevex.fuzzlefree/files/"));
		assertTrue(new File(CcUtils.externalDataPath()).isDirectory());
		assertFalse(CcUtils.userIsPlayingMusic());
		// Setting music active on the shadow is only seen after a new Main has been set up, so
		// userIsPlayingMusic answers from a value taken at start-up, not from the AudioManager at
		// each call.
		shadowOf(CcUtils.audioManager).setIsMusicActive(true);
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(CcUtils.userIsPlayingMusic());
	}
}
