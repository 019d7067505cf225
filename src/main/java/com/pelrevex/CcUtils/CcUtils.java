/*
 * Connects an Android activity to a native library loaded as "CcUtils" and keeps all shared state
 * in static fields. init sets up system services, a GL view inside a RelativeLayout and three
 * self-rescheduling Handler tasks. The lifecycle callbacks and onDrawFrame then forward startup,
 * drawing, pausing and input to the native methods. Pause and resume are only requested through
 * hasPendingPause and hasPendingResume, and UpdateTask carries them out by calling pauseGame and
 * resumeGame. Native code changes text fields by queueing TextViewOperation items, which
 * processTextViewOps later applies to the views. Locks on renderUpdateTask, updater, context,
 * activity and menuItemClickEventsQueue keep the draw path and the Handler tasks apart, and init
 * must run before any other method.
 */
package com.pelrevex.CcUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class CcUtils {
	/**
	 * Runnables registered by addRunnable for the GLES event. onDrawFrame runs every entry on each
	 * frame that reaches drawing, under the activity lock, and no shown code removes an entry.
	 */
	static ArrayList<Runnable> GLESRunnables = new ArrayList<Runnable>();
	/**
	 * Built once in init. onBackPressed shows it when native code does not handle back, and
	 * onResume dismisses it.
	 */
	static AlertDialog quitAlert = null;
	public static String BASE64_PUBLIC_KEY = null;
	/**
	 * Set by init. While false, debug logging, the signing-key hash log, the copy of files after a
	 * crash and the Assert checks are all active.
	 */
	protected static boolean isReleaseBuild = false;
	/**
	 * Becomes true once UpdateTask has called pauseGame. While it is set, onDrawFrame returns at
	 * once and the render polling stops rescheduling itself.
	 */
	protected static boolean inBackground = false;
	/**
	 * Records whether sleepLock is released, so that onPause, onResume and UpdateTask release or
	 * reacquire it only once per change.
	 */
	static boolean lockReleased = false;
	static PowerManager.WakeLock sleepLock;
	/**
	 * -1 means the idle timer is not running. UpdateTask stores the first foreground time it sees
	 * while the lock is held, and releases the lock after more than 300000 ms (30000*10).
	 */
	static long sleepTime = -1;
	/**
	 * Single shared instances, so that updater.removeCallbacks can cancel any pending posts of
	 * them. renderUpdateTask is also the lock for the pause, resume and frame flags.
	 */
	static final TextViewUpdateTask textViewUpdateTask = new TextViewUpdateTask();
	static final RenderUpdateTask renderUpdateTask = new RenderUpdateTask();
	static boolean hasWifiConnection = false;
	static boolean hasDataPacketsEnabled = false;
	/**
	 * Set by onBackPressed under the context lock and consumed by onDrawFrame, so
	 * onBackButtonPressed runs on the draw path rather than in the back-key callback.
	 */
	private static boolean hasPendingBackButton = false;
	/**
	 * Package contexts opened by haveAppOnDevice. copyStateFile requires exactly one entry.
	 */
	final static TreeMap<String, Context> appsOnDevice = new TreeMap<String, Context>();
	/**
	 * The empty file name makes this instance skip loading, and its onDestroy writes
	 * pasteboard.dat into this app's own files directory. haveAppOnDevice may replace it with a
	 * map loaded from another package's file.
	 */
	static PasteboardMap pasteboardMap = new PasteboardMap("");
	public static KeyguardManager keyguardManager = null;
	public static InputMethodManager inputMethodManager = null;
	public static TelephonyManager telephonyManager = null;
	public static AudioManager audioManager = null;
	public static PowerManager powerManager = null;
	public static ConnectivityManager connectivityManager;
	public static CcUtilsView glView = null;
	public static RelativeLayout topView = null;
	static boolean userIsPlayingMusic = false;
	static String internalPath = null;
	public static String appName = null;
	/**
	 * Set from the display metrics in init, then overwritten by UpdateTask with the GL view's
	 * size. screenFactorX and screenFactorY divide it by 320 and 480.
	 */
	protected static Point screenSize = null;
	public static float density = 1.0f;
	/**
	 * Set through appShouldTerminate under the activity lock. onStop finishes the app only while
	 * it is true.
	 */
	static boolean mayTerminate = false;
	/**
	 * Set whenever a text operation other than Remove is queued. UpdateTask posts
	 * textViewUpdateTask only while this is false.
	 */
	static boolean awaitingCompleteFrame = false;
	/**
	 * processTextViewOps shows the soft keyboard for the focused field only when this is set and
	 * no hardware keyboard is present, and then clears it.
	 */
	static boolean awaitingForKeyboardDisplay = false;
	static boolean hasHardwareKeyboard = false;
	/**
	 * Written under the context lock. processTextViewOps applies the entries in order and then
	 * clears the list.
	 */
	public static final ArrayList<TextViewOperation> queuedTextViewOps = new ArrayList<TextViewOperation>();
	/**
	 * After startup, the first frame only draws the loading screen. The second frame draws it
	 * again and calls native init. Normal drawing begins with the third frame.
	 */
	static boolean firstFrame = true;
	static boolean secondFrame = false;
	protected static boolean hasPendingResume = false;
	protected static boolean hasPendingPause = false;
	/**
	 * True while native draw() runs, so that UpdateTask does not call pauseGame or resumeGame
	 * during a frame.
	 */
	public static boolean isDrawingFrame = false;
	/**
	 * Stays true until native init has run on the second frame. Until then onBackPressed ignores
	 * the back key, and menu clicks and the back flag are not delivered.
	 */
	public static boolean startingUp = true;
	/**
	 * ShutdownRestart tears native state down in onPause and restarts the full startup sequence.
	 * ReloadTexturesOnResume keeps native state and only reloads GL resources.
	 */
	protected static RenderingBehaviour renderingBehaviour = RenderingBehaviour.ShutdownRestart;
	/**
	 * Filled with touch input elsewhere. onDrawFrame drains it after each draw() in arrival order,
	 * unless the app is in the background.
	 */
	public static final ArrayList<PendingInputOp> pendingInputOps = new ArrayList<PendingInputOp>();
	public static Context context = null;
	public static Activity activity = null;
	public static CcUtilsActivityInterface activityInterface = null;
	protected static Handler updater = null;
	/**
	 * Built lazily by externalDataPath.
	 */
	static String externalPath = null; //shortcut for external data path
	
	//***** Native methods *****\\
	
	public native static void onBackButtonPressed();
	public native static void draw(); //Here's where the magic gets done (i.e. drawing)
	public native static void init();
	public native static void drawLoadingScreen(); //Here's where the static loading screen gets done
	public native static void initGL();
	public native static void reloadTextures();
	public native static void exiting();
	public native static void onInput(int action, int x, int y);
	public static native void pauseGame();
	public static native void resumeGame();
	public static native void informTextChange(int ref);
	public static native boolean shouldDraw(); //if the last frame's internal changes have been drawn on screen yet (i.e. no long animation)
	/**
	 * Called with successive chunks of a resource, then once with null to mark the end. A single
	 * null call means the resource could not be opened.
	 */
	public static native void getFileData(byte[] data); //Native data requested (from openResource)
	/**
	 * A null descriptor with start and length zero tells native code that the asset could not be
	 * opened.
	 */
	public static native void getFileDescriptor(FileDescriptor fd, long start, long length); //Native data requested (from openResourceDesc)
	public static native void triggerCrash();
	public static native boolean respondsToBackButton();
	public static native void reportScreenChange();
	public static native void informExitAttempt();
	public static native int optionMenuItemCount();
	public static native String optionMenuItemValue(int r);
	public static native void onOptionMenuItemClick(int r);
	
	/**
	 * XORs every byte of the caller's array with 0x63 in place, so the argument is changed, then
	 * builds a String from the result. Applying it to the output of encryptData restores ASCII
	 * text, for example 'A' 0x41 -> 0x22 -> 0x41. A null argument fails the Assert in debug builds
	 * and finishes the activity, returning null.
	 */
	protected final static String decryptData(byte[] toDecrypt) {
		Assert(toDecrypt != null);
		if (toDecrypt != null) {
		    for (int i = 0; i < toDecrypt.length; i++) {
		    	toDecrypt[i] ^= 0x63;
		    }
		    return new String(toDecrypt);
		}
		else {
			if (!isReleaseBuild)
				Log.w("CcUtils", "@decryptData- about to terminate app as data null");
			tellAppToTerminate();
			return null;
		}
	}
	
	/**
	 * Turns each char into one byte: the char's low eight bits are XORed with 0x63. The result has
	 * the same length as the string. A null argument finishes the activity and returns null.
	 */
	public final static byte[] encryptData(String toEncrypt) {
		byte [] result;
		Assert(toEncrypt != null);
		if (toEncrypt == null) {
			if (!isReleaseBuild)
				Log.w("CcUtils", "@encryptData- about to terminate app as data null");
			tellAppToTerminate();
			result = null;
		}
		else {
			result = new byte[toEncrypt.length()];
			for (int i = 0; i < toEncrypt.length(); i++) {
				result[i] = (byte)(((int)toEncrypt.charAt(i) ^ 0x63));
			}
		}
		return result;
	}
	
	/**
	 * Clears both connection flags, then scans every NetworkInfo. A connected WIFI entry sets
	 * hasWifiConnection and a connected MOBILE entry sets hasDataPacketsEnabled. Returns true if
	 * either flag was set.
	 */
	protected static boolean hasNetworkConnection() {
		boolean result = false;
		hasDataPacketsEnabled = false; hasWifiConnection = false;
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
		for (int i = 0; i < info.length; i++)
		{
			if (info[i].isConnected()) {
				if (info[i].getTypeName().equalsIgnoreCase("WIFI")) 
					hasWifiConnection = true; 
				else if (info[i].getTypeName().equalsIgnoreCase("MOBILE")) 
					hasDataPacketsEnabled = true;
			}
		}
		if (hasWifiConnection || hasDataPacketsEnabled) result = true;
		return result;
	}
	
	/**
	 * Must run once before everything else, with an object that is both an Activity and a
	 * CcUtilsActivityInterface, because the argument is cast to both. It stores the services and
	 * sizes, builds the view tree, starts the Handler tasks and builds the quit dialog. It checks
	 * whether the last run ended properly, then loads the native library and switches the view to
	 * render only on request.
	 */
	public static void init(final CcUtilsActivityInterface cc,
			RenderingBehaviour behaviour, Handler handler,
			boolean isRelease) {
		isReleaseBuild = isRelease;
		Log.i("CcUtils init", "Starting with " + (isReleaseBuild ? "RELEASE_BUILD" : "DEBUG"));
		Log.i("CcUtils init", "Device Manufacturer: " + Build.MANUFACTURER + " Model: " + Build.MODEL);
		activityInterface = cc;
		context = (Context)cc; activity = (Activity)cc; renderingBehaviour = behaviour;
		if (!isReleaseBuild) {
			try {
				// In debug builds, logs the Base64 SHA digest of each signing certificate. A
				// missing package or missing algorithm is silently ignored.
				PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.d("CcUtils init","Our Keyhash is: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			} catch (PackageManager.NameNotFoundException e) { }
			catch (NoSuchAlgorithmException e) { }
		}
		screenSize = new Point(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);
		density = activity.getResources().getDisplayMetrics().density;
		Log.i("CcUtils Info", "Screen Size: " + screenSize.x + "x" + screenSize.y + "; Screen Density: " + density);
		keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A full wake lock taken at startup keeps the device awake. onPause releases it, onResume
		// takes it again, and UpdateTask releases it after the idle period.
		sleepLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "CcUtils lock");
		sleepLock.acquire();
		// Only a QWERTY hardware keyboard counts. When one is present, processTextViewOps never
		// opens the soft keyboard.
		hasHardwareKeyboard = (activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
		// Read only once here, so it reflects whether music was playing when the app started.
		userIsPlayingMusic = audioManager.isMusicActive();
		
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		internalPath = activity.getFilesDir().getAbsolutePath();
		appName = cc.getAppName();
		glView = new CcUtilsView(context);
		glView.setFocusable(true);
		glView.setFocusableInTouchMode(true);
		topView = new RelativeLayout(context);
		topView.setFocusable(true);
		topView.setFocusableInTouchMode(true);
		topView.addView(glView);
		activity.setContentView(topView);
		// The Handler is stored before the tasks are posted. UpdateTask first runs after 1000 ms,
		// the render polling after 160 ms and the music fade after 50 ms, and each then reposts
		// itself.
		updater = handler;
		updater.postDelayed(new UpdateTask(), 1000);
		updater.postDelayed(renderUpdateTask, 160);
		updater.postDelayed(new SoundFadeUpdateTask(), 50);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// "Yes" finishes the activity and then tells native code about the exit. "No" closes the
		// dialog and requests a resume, undoing the pause that onBackPressed requested when it
		// showed the dialog, and asks for a render.
		builder.setMessage("Are you sure you want to exit '" + appName + "'?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (!isReleaseBuild)
					Log.d("CcUtils", "@init - about to terminate app as user chose to exit");
				tellAppToTerminate();
				informExitAttempt();
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {dialog.cancel();
				synchronized (renderUpdateTask) {
					if (!isReleaseBuild)
						Log.d("CcUtils PauseResume", "@setNegativeButton: pending resume");
					hasPendingResume = true;
				} glView.requestRender();
			}
		});
		quitAlert = builder.create();
		
		//check if it crashed last time
		SharedPreferences sharedPreferences = activity.getSharedPreferences("lastrun", Context.MODE_PRIVATE);
		boolean ranProperly = sharedPreferences.getBoolean("ranProperly", true);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("ranProperly", false); sharedPreferencesEditor.commit();
		
		// Only in debug builds after such a run, copies every entry of the internal files
		// directory into the external data path.
		if (!ranProperly && !isReleaseBuild) {
			File[] internalFiles = activity.getFilesDir().listFiles();
			String moveToPath = externalDataPath() + "/";
			InputStream in = null; OutputStream out = null;
			try {
			    File moveToDir = new File(moveToPath);
			    moveToDir.mkdirs();
				// Each file is copied in 1024-byte chunks and replaces any file of the same name.
				// The first exception stops the loop, closes whichever streams are open, logs the
				// message and fails the Assert.
				for (File internalFile : internalFiles) { //Copies all files in the folder
					File moveToFile = new File(moveToPath + internalFile.getName());
					if (!moveToFile.exists())
						moveToFile.createNewFile();
					in = new FileInputStream(internalFile);
					out = new FileOutputStream(moveToFile);
					
					byte [] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				}
			}
			catch (Exception e) {
				try { if (in != null) in.close(); if (out != null) out.close(); } catch (Exception e2) { }
				if (e.getMessage() != null) Log.d("CcUtils", "Exception: " + e.getMessage());
				Assert(false);
			}
		}
		
		// The native library is loaded only after the views and the crash check, so native methods
		// must not be reached before this point. In when-dirty mode a frame is drawn only when
		// requestRender is called.
		System.loadLibrary("CcUtils");
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		glView.requestRender();
	}
	
	/**
	 * Moves the task to the back first so the app leaves the screen, then finishes the activity.
	 */
	public static void tellAppToTerminate() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@tellAppToTerminate");
		activity.moveTaskToBack(true); activity.finish();
	}
	
	/**
	 * Holds the activity lock, the same lock onDrawFrame holds while running GLES runnables, so
	 * the list never changes during that loop. Debug builds assert that no registered runnable has
	 * the same hash code. Any event other than GLES fails the Assert.
	 */
	public static void addRunnable(CcUtilsRunnableEvent event, Runnable runnable) {
		synchronized (activity) { Assert(runnable != null);
			if (runnable != null) {
				switch (event) {
	                case GLES: if (GLESRunnables == null) break;
	                if (!isReleaseBuild)
	                	for (int i = 0; i < GLESRunnables.size(); i++)
	                		Assert(GLESRunnables.get(i).hashCode() != runnable.hashCode());
	                GLESRunnables.add(runnable); break;
	                default: Assert(false);
				}
			}
		}
	}
	
	/**
	 * Sets the sound manager's terminating flag, which makes SoundFadeUpdateTask fade out the
	 * background music, and pauses the GL view and releases the wake lock. In ShutdownRestart mode
	 * it releases the sound pool, calls native exiting and clears the text fields. Otherwise it
	 * requests a pause and stops the render polling.
	 */
	public static void onPause() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@onPause");
		synchronized (SoundManager.Instance) { SoundManager.Instance.terminating = true;	}
		glView.onPause();
		if (!lockReleased) {
			sleepLock.release();
			lockReleased = true;
		}
		if (renderingBehaviour == RenderingBehaviour.ShutdownRestart) {
			synchronized (SoundManager.Instance) {
				if (SoundManager.Instance.Pool != null) SoundManager.Instance.Pool.release();
				SoundManager.Instance.Pool = null;
			}
			exiting();
			TextFieldManager.Instance.clearTextFields();
		}
		else { // if we just wanted to unload textures and sounds
			synchronized (renderUpdateTask) {
				// A pending start means initRendering has not run yet, so there is no started game
				// to pause.
				if (!glView.pendingStart) { 
					if (!isReleaseBuild)
						Log.d("CcUtils PauseResume", "@onPause: pending pause");
					hasPendingPause = true;
				}
				updater.removeCallbacks(renderUpdateTask);
			}
		}
	}
	
	/**
	 * Finishes the app on stop only if native code has allowed it through appShouldTerminate.
	 */
	public static void onStop() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@onStop");
		synchronized (activity) {
			if (mayTerminate) {
				Log.d("CcUtils", "@onStop: Terminating");
				tellAppToTerminate();
			}
		}
	}
	
	public static void appShouldTerminate(boolean set) {
		synchronized (activity) { mayTerminate = set; }
	}
	
	/**
	 * Dismisses any quit dialog and takes the wake lock again. It requests a resume if the game is
	 * paused or a pause is pending, then resumes the GL view. The resume itself happens later, in
	 * UpdateTask or in initRendering.
	 */
	public static void onResume() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@onResume");
		quitAlert.dismiss();
		if (lockReleased) {
			sleepLock.acquire();
			lockReleased = false;
		}
		if (renderingBehaviour == RenderingBehaviour.ShutdownRestart)
			TextFieldManager.Instance.clearTextFields();
		if (inBackground || hasPendingPause)
			hasPendingResume = true;
		glView.onResume();
	}
	
	/**
	 * Saves the pasteboard and shuts native code down, then records ranProperly as true so that
	 * the next init does not treat this run as a crash.
	 */
	public static void onDestroy() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@onDestroy");
		pasteboardMap.onDestroy();
		exiting();
		SharedPreferences sharedPreferences = activity.getSharedPreferences("lastrun", Context.MODE_PRIVATE);
		SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
		sharedPreferencesEditor.putBoolean("ranProperly", true); sharedPreferencesEditor.commit();
	}
	
	/**
	 * Holds the updater lock, which onDrawFrame also takes when it clears startingUp. If native
	 * code does not handle back, the quit dialog opens and a pause is requested. If it does handle
	 * back, the key is handed to the draw path through hasPendingBackButton.
	 */
	public static void onBackPressed() {
		synchronized (updater) {
			if (startingUp) return;
			if (!respondsToBackButton()) {
				quitAlert.show();
				synchronized (renderUpdateTask) { 
					if (!isReleaseBuild)
						Log.d("CcUtils PauseResume", "@onBackPressed: pending pause");
					hasPendingPause = true;
				}
				
			}
			else { //if it does respond to the back button, tell the underlying application about it.
				synchronized (context) { hasPendingBackButton = true; }
			}
		}
	}
	
    /**
     * Only works below Ice Cream Sandwich, and returns false on later versions. A cached package
     * counts as present. Otherwise it reports whether a restricted package context could be
     * created. For a non-lite app the context is cached and the pasteboard switches to that
     * package's pasteboard.dat. A lite app is only checked, never cached.
     */
    public static boolean haveAppOnDevice(String appName, boolean isLiteApp) {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	if (appsOnDevice.containsKey(appName)) //Check it hasn't been opened already!
        		result = true;
        	else {
        		// The cache is expected to hold at most one package, which copyStateFile relies
        		// on.
        		Assert(appsOnDevice.isEmpty());
        		try {
        			Context c = context.createPackageContext(appName, Context.CONTEXT_RESTRICTED);
        			if (!isLiteApp) {
        				appsOnDevice.put(appName, c);
        				pasteboardMap = new PasteboardMap(c.getFilesDir().getAbsolutePath());
        			}
					result = true;
        		} catch (Exception e) { }
        	}
        }
        return result;
    }
	
	/**
	 * Copies the named file from the single cached package's files directory into this app's
	 * internal path in 1024-byte chunks, replacing any existing copy. Returns false if no single
	 * package is cached, the source cannot be read, or the copy throws.
	 */
	public static boolean copyStateFile(String name) {
		boolean result = false;
		Assert(appsOnDevice.size() == 1);
		if (appsOnDevice.size() == 1) {
			Context c = appsOnDevice.firstEntry().getValue();
			if (!isReleaseBuild)
				Log.d("CcUtils CopyStateFile", "Attempting to copy '" + name + "'");
			File copyFrom = new File(c.getFilesDir().getAbsolutePath() + "/" + name);
			if (copyFrom.canRead()) {
				InputStream in = null; OutputStream out = null;
				try {
					in = new FileInputStream(copyFrom);
					out = new FileOutputStream(new File(internalPath + "/" + name));
					
					byte [] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				
				result = true;
				}
				catch (Exception e) {
					try { if (in != null) in.close(); if (out != null) out.close(); } catch (Exception e2) { }
					if (e.getMessage() != null) Log.d("CcUtils", "Exception: " + e.getMessage());
					Assert(false);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the fixed value 0xBAADF00D when the key is absent, and otherwise the stored value.
	 */
	public static int readIntFromPasteboard(String name) {
		if (!pasteboardMap.map.containsKey(name)) 
			return 0xBAADF00D;
		else
			return pasteboardMap.map.get(name);
	}
	
	/**
	 * The value stays only in memory until PasteboardMap.onDestroy writes the map, which happens
	 * only when the map has an empty file name.
	 */
	public static void addIntToPasteboard(String name, int value) {
		pasteboardMap.map.put(name, value);
	}
	
	/**
	 * Builds the component as "<package>/<package>.Main", so "a.b.c" becomes a.b.c/a.b.c.Main. It
	 * launches that activity and then finishes this one.
	 */
	public static void goToAppAndQuit(String appName) {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setComponent(ComponentName.unflattenFromString(appName + "/" + appName + ".Main"));
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		activity.startActivity(i);
		tellAppToTerminate();
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Applies every queued text operation in order and then clears the queue. TextViewUpdateTask
	 * calls it under the context lock, the same lock used by the methods that queue operations.
	 * The soft keyboard is shown afterwards, so it only appears once the field has been added to
	 * the layout.
	 */
	public static void processTextViewOps() {
		if (queuedTextViewOps.size() != 0) {
			for (int i = 0; i < queuedTextViewOps.size(); i++) {
				TextViewOperation item = queuedTextViewOps.get(i);
				switch (item.type) {
					case Add:
						// The pixel font size comes from addTextField. The typeface is first
						// loaded as fontName. If that fails and the name lacks ".ttf", it is
						// loaded again with ".ttf" appended, so "Arial" is retried as "Arial.ttf".
						// Any font error is ignored and the field keeps its default typeface.
						item.info.field = new CustomTextField(context, item.info);
						item.info.field.setTextSize(TypedValue.COMPLEX_UNIT_PX, item.fontSize);
						if (item.fontName.length() != 0) {
							try {
							Typeface t = null;
							try { t = Typeface.createFromAsset(context.getAssets(), item.fontName); } catch (Exception e) { }
							if (t == null) {
								if (!item.fontName.contains(".ttf")) {
								item.fontName += ".ttf";
								t = Typeface.createFromAsset(context.getAssets(), item.fontName);
								}
							}
							if (t != null)
								item.info.field.setTypeface(t);
							} catch (Exception e) { }
						}
						topView.addView(item.info.field, item.params);
						break;
					case Visibility:
						item.info.field.setVisibility(item.info.visible ? View.VISIBLE : View.INVISIBLE);
						topView.requestLayout();
						break;
					case Remove:
						topView.removeView(item.info.field);
						// The manager's entry is removed together with the view, so the reference
						// cannot be used afterwards.
						TextFieldManager.Instance.map.remove(item.info.ref);
						break;
					case SetText:
						item.info.field.watcher.settingMyself = true; //keeps the watcher from treating this as user input
						// For SetText, a non-zero fontSize marks placeholder content, which
						// selects the placeholder text and the placeholder colour.
						item.info.field.setText(item.fontSize != 0 ? item.info.placeholderText : item.info.text);
						item.info.field.watcher.settingMyself = false;
						item.info.field.setTextColor(item.fontSize != 0 ? item.info.foregroundPlaceholderColor : item.info.foregroundColor);
						break;
					case SetPassword:
						item.info.field.setTextColor(item.info.foregroundColor);
						if (item.info.isPassword) 
							item.info.field.setTransformationMethod(new PasswordTransformationMethod());
						else 
							item.info.field.setTransformationMethod(null);
						break;
				}
			}
			queuedTextViewOps.clear();
		}
		if (!hasHardwareKeyboard && awaitingForKeyboardDisplay) { //only show when we have added the text field to a view
			inputMethodManager.showSoftInput(TextFieldManager.Instance.focusedTextField, 0);
			awaitingForKeyboardDisplay = false;
		}
	}
	
	/**
	 * On startup, or in ShutdownRestart mode, this only resets startingUp and firstFrame, so that
	 * onDrawFrame repeats the loading-screen and init sequence. In ReloadTexturesOnResume mode
	 * after startup, it rebuilds GL state and reloads textures at once. If a pause was pending or
	 * already done, it clears the flags and resumes the game here instead of in UpdateTask.
	 */
	public static void initRendering() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@initRendering - startingUp=" + startingUp + ", firstFrame = " + firstFrame);
		if (startingUp || renderingBehaviour == RenderingBehaviour.ShutdownRestart) { //if starting up...
			synchronized (updater) {
				Log.d("CcUtils", "@initRendering - starting up");
				startingUp = true;
				synchronized (SoundManager.Instance) { SoundManager.Instance.terminating = false; }
				System.gc();
				firstFrame = true;
			}
		}
		else if (renderingBehaviour == RenderingBehaviour.ReloadTexturesOnResume) {
			if (!isReleaseBuild)
				Log.d("CcUtils", "@initRendering - reloading on resume");
			synchronized (SoundManager.Instance) { SoundManager.Instance.terminating = false; }
			if (!isReleaseBuild)
				Log.d("CcUtils", "@initRendering - reloading on resume - initGL");
			initGL(); if (!isReleaseBuild)
				Log.d("CcUtils", "@initRendering - reloading on resume - reloadTextures");
			reloadTextures();
			if (hasPendingPause || inBackground) {
				if (!isReleaseBuild)
					Log.d("CcUtils PauseResume", "@initRendering: resuming");
				inBackground = false; hasPendingResume = false; hasPendingPause = false;
				resumeGame();
			}
			if (!isReleaseBuild)
				Log.d("CcUtils", "@initRendering - reloading on resume - done");
		}
	}
	
	
	/**
	 * Runs each frame in a fixed order. It bails out while the app is in the background or the
	 * device is locked, and runs the deferred initRendering. It handles the two startup frames,
	 * runs the GLES runnables and calls native draw. Afterwards it delivers queued input, menu
	 * clicks and the back key, then either asks for the next frame or falls back to polling.
	 */
	public static void onDrawFrame() {
		synchronized (renderUpdateTask) {
			if (inBackground) {
				updater.removeCallbacks(renderUpdateTask);
				return;
			}

			// When the surface was created under the lock screen, the start is retried on every
			// frame until the keyguard no longer restricts input.
			if (glView.pendingStart && !keyguardManager.inKeyguardRestrictedInputMode()) {
				if (!isReleaseBuild)
					Log.d("CcUtils", "@onDrawFrame - was pendingStart, so initing rendering");
				glView.pendingStart = false; initRendering();
			}
			else if (glView.pendingStart)
				return;
			// The first frame asks for a second render and returns. The second frame runs native
			// init and clears startingUp under the updater lock that onBackPressed checks, and
			// only the third frame reaches draw().
			if (firstFrame || secondFrame) { if (!isReleaseBuild) Log.d("CcUtils", "@onDrawFrame - first/second, so drawing loading screen"); drawLoadingScreen(); }
			if (firstFrame) { if (!isReleaseBuild) Log.d("CcUtils", "@onDrawFrame - firstFrame, so not drawing"); firstFrame = false; secondFrame = true; glView.requestRender(); return; }
			else if (secondFrame) { if (!isReleaseBuild) Log.d("CcUtils", "@onDrawFrame - secondFrame, so initing and not drawing"); init(); secondFrame = false; synchronized (updater) { startingUp = false; } return; }
			synchronized (activity) {
				for(int i = 0, ln = GLESRunnables.size(); i < ln; i++) { //run the queued GLES runnables
					GLESRunnables.get(i).run();
				}
			}
			isDrawingFrame = true;
		}
		// Called outside the renderUpdateTask lock. isDrawingFrame stops UpdateTask from pausing
		// or resuming while native code draws.
		draw();
		synchronized (renderUpdateTask) {
			isDrawingFrame = false;
			if (!inBackground) {
				// Input is delivered after draw(), in the order it was queued. Menu clicks and the
				// back key are held back until startup has finished.
				while (pendingInputOps.size() > 0) {
					PendingInputOp input = pendingInputOps.get(0);
					pendingInputOps.remove(0);
					InputRunnable.process(input.x, input.y, input.action);
				}
				if (!startingUp) {
					synchronized (menuItemClickEventsQueue) {
						while (menuItemClickEventsQueue.size() > 0) {
							int index = menuItemClickEventsQueue.get(0).index;
							menuItemClickEventsQueue.remove(0);
							onOptionMenuItemClick(index);
						}
					}
					synchronized (context) {
						if (hasPendingBackButton) { hasPendingBackButton = false; onBackButtonPressed(); }
					}
				}
			}
			if (inBackground)
				updater.removeCallbacks(renderUpdateTask);
			else {
				// If native code still has changes to show, the next frame is requested at once.
				// Otherwise renderUpdateTask polls shouldDraw every 160 ms.
				if (shouldDraw())
					glView.requestRender();
				else
					updater.postDelayed(renderUpdateTask, 160);
			}
		}
	}
	
	/**
	 * If the device is locked, rendering starts later from onDrawFrame. Otherwise it starts now.
	 */
	public static void onGLSurfaceCreated() {
		if (!isReleaseBuild)
			Log.d("CcUtils", "@onGLSurfaceCreated");
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			if (!isReleaseBuild)
				Log.d("CcUtils", "@onGLSurfaceCreated - setting start pending");
			glView.pendingStart = true;
		}
		else {
			if (!isReleaseBuild)
				Log.d("CcUtils", "@onGLSurfaceCreated - initing rendering");
			initRendering();
		}
	}
	
	//***** Utility methods *****\\
	
	public static void fullCrash() {
		Assert(false);
	}
	
	/**
	 * No-op in release builds. In debug builds a false condition logs the current stack trace one
	 * frame per line and then calls native triggerCrash.
	 */
	public static void Assert(final boolean condition) {
		if (!isReleaseBuild && !condition) {
	    Throwable t = new Throwable();
	    StackTraceElement[] elements = t.getStackTrace(); String errorMsg = "Assert failed";
		Log.d("CcUtils Assert", errorMsg);
	    for (int i = 0, maxLines = elements.length; i < maxLines; i++) {
	    	String tab = "\t";
	    	Log.d("CcUtils Assert", tab + elements[i].toString());
	    }
		triggerCrash();
		}
	}
	
	public static boolean startingUp() {
		return startingUp;
	}
	
	public static long memoryUsage() { return Debug.getNativeHeapSize(); }
	
	/**
	 * Coordinates from native code use a 320x480 layout. A 640x960 screen gives factors of 2.0 and
	 * 2.0, and 720x1280 gives 2.25 and about 2.667.
	 */
	public static float screenFactorX() { return (float)screenSize.x/320; }
	public static float screenFactorY() { return (float)screenSize.y/480; }
	public static float screenDensity() { return density; }
	
	/**
	 * Uses the telephony device ID if there is one, then ANDROID_ID, and returns an empty string
	 * if both are null.
	 */
	public static String deviceID() {
		String result = telephonyManager.getDeviceId();
		if (result == null) {
			result = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (result == null) {
				if (!isReleaseBuild)
					Log.d("CcUtils", "Unable to get device or android ID!");
				result = "";
			}
		}
		return result;
	}
	
	public static String systemVersion() {
		return Build.VERSION.RELEASE;
	}
	
	public static String deviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
	
	public static String deviceLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	/**
	 * Builds the path under external storage once and caches it, creating the directories. The
	 * result always ends with "/".
	 */
	public static String externalDataPath() {
		if (externalPath == null) {
			externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/"; //hard coded here
			File f = new File(externalPath); 
			f.mkdirs(); //create directories for it
		}
		return externalPath;
	}
	
	/**
	 * Any failure to start the viewing activity, such as no app to handle the URI, is silently
	 * ignored.
	 */
	public static void launchBrowser(String URL) {
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
			activity.startActivity(myIntent);
		} catch (Exception e) { } // ignore potential exception
	}
	
	public static String internalPath() {
		return internalPath;
	}
	
	//***** Native Text Field Exposure *****\\
	
	public static int addTextField(int x, int y, int w, int h, String fontName, int fontSize) {
		// The new field's reference is the manager's current counter value. The rectangle grows by
		// 4 units left and up, 4 in width and 12 in height, and is scaled to pixels. On a 640x960
		// screen, x=100, y=50, w=120, h=20 becomes position (192, 92 plus the top margin) and size
		// (248, 64). A fontSize of 20 gives 20*0.9*2 = 36 px.
		int i = TextFieldManager.Instance.counter;
		InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(i);
		Assert(info != null);
		x -= 4; y -= 4; w += 4; h += 12;
		info.topMargin = ((RelativeLayout.LayoutParams)glView.getLayoutParams()).topMargin;
		// needsOffset records whether the GL view had no top margin when the field was created.
		info.needsOffset = (info.topMargin == 0);
		info.position = new Point((int)((x * screenFactorX())), (int)((y * screenFactorY()) + info.topMargin));
		info.size = new Point((int)(w*screenFactorX()), (int)(h*screenFactorY()));
		
		TextViewOperation p = new TextViewOperation();
		p.info = info;
		p.type = TextViewOperationType.Add;
		p.fontSize = (int)((fontSize * 0.9f) * screenFactorY());
		p.fontName = fontName;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(info.size.x, info.size.y);
		params.leftMargin = info.position.x;
		params.topMargin = info.position.y;
		p.params = params;
		synchronized (context) {
			// The Add operation is applied later, on the Handler, and the returned reference is
			// valid before the view exists.
			queuedTextViewOps.add(p); awaitingCompleteFrame = true;
		}
		return i;
	}
	
	/**
	 * Stores the text in the field info at once, so getTextFieldText sees it before the view is
	 * updated, then queues a SetText operation. fontSize is reused as the placeholder flag.
	 */
	public static void setTextFieldText(int ref, String s, boolean isPlaceholder) {
		synchronized (context) {
			InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(ref);
			Assert(info != null);
			if (isPlaceholder)
				info.placeholderText = s;
			else
				info.text = s;
			TextViewOperation p = new TextViewOperation();
			p.info = info;
			p.type = TextViewOperationType.SetText;
			p.fontSize = isPlaceholder ? 1 : 0; //fontSize flags placeholder text for SetText
			queuedTextViewOps.add(p); awaitingCompleteFrame = true;
		}
	}
	
	public static void setTextFieldPassword(int ref, boolean isPassword) {
		InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(ref);
		Assert(info != null);
		info.isPassword = isPassword;
		synchronized (context) {
			TextViewOperation p = new TextViewOperation();
			p.info = info;
			p.type = TextViewOperationType.SetPassword;
			queuedTextViewOps.add(p); awaitingCompleteFrame = true;
		}
	}

	/**
	 * Disposes the manager entry at once and posts textViewUpdateTask directly, without setting
	 * awaitingCompleteFrame. The Remove operation then detaches the view and removes the map
	 * entry.
	 */
	public static void disposeTextField(int ref) {
		InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(ref);
		Assert(info != null);
		TextFieldManager.Instance.disposeTextField(ref);
		synchronized (context) {
			TextViewOperation p = new TextViewOperation();
			p.info = info;
			p.type = TextViewOperationType.Remove;
			queuedTextViewOps.add(p);
			updater.post(textViewUpdateTask);
		}
	}
	
	/**
	 * Returns the stored text, not text read from the view.
	 */
	public static String getTextFieldText(int ref) {
		InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(ref);
		Assert(info != null);
		return info.text;
	}
	
	public static void setTextFieldVisibility(int ref, boolean show) {
		InternalTextFieldInfo info = TextFieldManager.Instance.getTextField(ref);
		Assert(info != null);
		info.visible = show; 
		synchronized (context) {
			TextViewOperation p = new TextViewOperation();
			p.info = info;
			p.type = TextViewOperationType.Visibility;
			queuedTextViewOps.add(p);
			awaitingCompleteFrame = true;
		}
	}
	
	//****** Native Sound Exposure ******\\
	
	public static int createSound(String fileName) {
		return SoundManager.Instance.createSound(fileName);
	}
	
	public static void disposeSound(int ref) {
		SoundManager.Instance.disposeSound(ref);
	}
	
	public static void stopSound(int ref) {
		SoundManager.Instance.stopSound(ref);
	}
	
	public static void pauseSound(int ref) {
		SoundManager.Instance.pauseSound(ref);
	}
	
	public static float getSoundVolume(int ref) {
		return SoundManager.Instance.getSoundVolume(ref);
	}
	
	public static void setSoundVolume(int ref, float volume) {
		SoundManager.Instance.setSoundVolume(ref, volume);
	}
	
	public static void playSound(int ref) {
		SoundManager.Instance.playSound(ref);
	}
	
	public static void setSoundRepeat(int ref, boolean repeat) {
		SoundManager.Instance.setRepeat(ref, repeat);
	}
	
	public static boolean getSoundRepeat(int ref) {
		return SoundManager.Instance.getRepeat(ref);
	}
	
	public static void setSoundBGM(String fileName, float startingVolume) {
		SoundManager.Instance.setBGM(fileName); SoundManager.Instance.setBGMVolume(startingVolume);
	}
	
	public static void setSoundBGMVolume(float volume) {
		SoundManager.Instance.setBGMVolume(volume);
	}
	
	public static void startSoundBGM() {
		SoundManager.Instance.startBGM();
	}
	
	public static void stopSoundBGM() {
		SoundManager.Instance.stopBGM();
	}
	
	public static void pauseSoundBGM() {
		SoundManager.Instance.pauseBGM();
	}
	
	public static void unloadSoundBGM() {
		SoundManager.Instance.unloadBGM();
	}
	
	public static boolean soundBGMPlaying() {
		return SoundManager.Instance.isBGMPlaying();
	}
	
	public static boolean userIsPlayingMusic() {
		return userIsPlayingMusic;
	}
	
	//***** Native passthrough *****\\
	
	public static void openResource(String resource) {
		synchronized (context) { if (!isReleaseBuild) Log.d("CcUtils openResource(" + resource + ")","Opening");
		if (!resource.contains(".gif") && (resource.contains(".fng") || resource.contains(".fnl"))) { //FNG/FNL files are stored with a .gif suffix
			if (!isReleaseBuild) Log.d("CcUtils openResource","Using .gif workaround for FNG/FNL!");
			resource += ".gif";
		}
		boolean result = InternalResourceLoader.Instance.open(resource);
		if (!result) {
			if (!resource.contains(".gif") && resource.contains(".ttf")) {
				if (!isReleaseBuild) Log.d("CcUtils openResource","Using .gif workaround for TTF");
				result = InternalResourceLoader.Instance.open(resource + ".gif");
			}
			if (!result) {
				getFileData(null); return;
			}
		}
		while (true) {
			byte [] data = InternalResourceLoader.Instance.read();
			if (data == null) break; //done reading
			if (!isReleaseBuild) Log.d("CcUtils openResource(" + resource + ")","Read " + data.length + " bytes");
			getFileData(data);
		} getFileData(null); }
	}
	
	/**
	 * Applies the same ".gif" renaming for FNG and FNL names, but with no TTF retry. Native code
	 * receives the asset's descriptor with its start offset and length inside that file, because
	 * an asset may be part of a larger file.
	 */
	public static void openResourceDesc(String resource) {
		synchronized (context) {
			if (!isReleaseBuild) Log.d("CcUtils openResourceDesc","Opening '" + resource + "'");
			if (!resource.contains(".gif") && (resource.contains(".fng") || resource.contains(".fnl"))) { //FNG/FNL files are stored with a .gif suffix
				if (!isReleaseBuild) Log.d("CcUtils openResourceDesc", "Using .gif workaround for FNG/FNL!");
				resource += ".gif";
			}
			AssetFileDescriptor result = null;
			try {
				result = context.getAssets().openFd(resource);
			}
			catch (Exception e) { if (!isReleaseBuild) Log.w("CcUtils openResourceDesc","Cannot open '" + resource + "'."); getFileDescriptor(null,0,0); return; }
			Assert(result != null);
			FileDescriptor fd = result.getFileDescriptor();
			long startOffset = result.getStartOffset();
			long length = result.getLength();
			getFileDescriptor(fd, startOffset, length);
		}
	}
	
	/**
	 * Checks by opening and closing an asset descriptor. A ".ttf" name that fails is checked once
	 * more with ".gif" appended. That name no longer ends in ".ttf", so the recursion goes only
	 * one level deep.
	 */
	public static boolean resourceFileExists(String resource) {
		if (!isReleaseBuild) Log.d("CcUtils resourceFileExists", "Checking '" + resource + "'");
		if (!resource.contains(".gif") && (resource.contains(".fng") || resource.contains(".fnl"))) { //FNG/FNL files are stored with a .gif suffix
			if (!isReleaseBuild) Log.d("CcUtils resourceFileExists", "Using .gif workaround for FNG/FNL!");
			resource += ".gif";
		}
		try {
			context.getAssets().openFd(resource).close();
			return true;
		}
		catch (Exception e) {
			if (resource.endsWith(".ttf")) {
				if (!isReleaseBuild) Log.w("CcUtils resourceFileExists","Using .gif workaround for TTF!");
				return resourceFileExists(resource + ".gif");
			}
			if (!isReleaseBuild) Log.w("CcUtils resourceFileExists","Cannot open '" + resource + "'.");
			return false;
		}
	}
	
	//***** Native Options Menu *****
	
   public static final class MenuItemClickEvent {
        int index;
        MenuItemClickEvent(int value) { index = value; };
    }
    
    /**
     * Filled by addOptionsMenuItemClickEvent and drained in onDrawFrame after startup, both under
     * this list's own lock.
     */
    public static final ArrayList<MenuItemClickEvent> menuItemClickEventsQueue = new ArrayList<MenuItemClickEvent>();
    
    public static void addOptionsMenuItemClickEvent(int i) {
    	synchronized (menuItemClickEventsQueue) {
    		menuItemClickEventsQueue.add(new MenuItemClickEvent(i));
    	}
    }
    
	//***** Native Busy Indicator *****
	
	static final BusyIndicatorTask busyIndicatorTask = new BusyIndicatorTask(-1);
	
	public static void showBusyIndicator(int x, int y) {
		BusyIndicatorTask.x = x; BusyIndicatorTask.y = y;
		BusyIndicatorTask.operation = 0;
		updater.post(busyIndicatorTask);
	}
	
	public static void hideBusyIndicator() {
		BusyIndicatorTask.operation = 1;
		updater.post(busyIndicatorTask);
	}
	
	/**
	 * Runs on the Handler. Show (0) adds a full-screen RelativeLayout holding a new indeterminate
	 * ProgressBar at the scaled position, but only if the layout is not already attached. Hide (1)
	 * detaches the layout from its parent.
	 */
	public final static class BusyIndicatorTask implements Runnable {
		static int operation = -1; //0 = show, 1 = hide
		static ProgressBar bar = null;
		static RelativeLayout layout = null;
		static int x=0, y=0;
		public BusyIndicatorTask(int op) { operation = op; }
		@Override
		public void run() {
			// The layout is created again while bar is still null, which is the case before the
			// first show.
			if (bar == null || layout == null) layout = new RelativeLayout(context);
			if (operation == 0) {
	    		if (layout.getParent() == null) { //Because if we're triggering it like a maniac, we can have more than one layout!!!
					RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					barParams.leftMargin = (int)(x*CcUtils.screenFactorX());
					barParams.topMargin = (int)(y*CcUtils.screenFactorY());
					// Any earlier bar is removed before a new one is added, so the layout holds
					// one bar.
					if (bar != null) layout.removeView(bar);
					bar = new ProgressBar(CcUtils.context);
					bar.setIndeterminate(true);
					bar.setLayoutParams(barParams);
					layout.addView(bar);
					CcUtils.activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	    		}
			}
			else {
	    		if (layout.getParent() != null) {
					((ViewGroup) layout.getParent()).removeView(layout);
	    		}
			}
		}
	}
	
	//***** Text View Update Task ******\\
	
	public static final class TextViewUpdateTask implements Runnable {
		@Override
		public void run() {
				synchronized(context) {
					CcUtils.processTextViewOps();
				}
				updater.removeCallbacks(this);
		}
	}
	
	//***** Render Update Task ******\\
	
	public static final class RenderUpdateTask implements Runnable {
		@Override
		public void run() {
			synchronized (renderUpdateTask) {
				updater.removeCallbacks(this);
				if (!inBackground && glView.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
					if (!keyguardManager.inKeyguardRestrictedInputMode() && shouldDraw())
						glView.requestRender();
					else
						updater.postDelayed(this, 160);
				}
			}
		}
	}
	
	//***** Sound Fade Update Task *****\\
	
	public static final class SoundFadeUpdateTask implements Runnable { //for fading Background music
		boolean firstTime = true;
		@Override
		public void run() {
			updater.removeCallbacks(this);
			updater.postDelayed(this, 50);
			if (!SoundManager.Instance.terminating) { firstTime = true; }
			else {
				SoundManager.Instance.BGMVolume -= 0.2f;
				if (SoundManager.Instance.BGMVolume < 0.0f) {
					SoundManager.Instance.BGMVolume = 0.0f;
					if (!firstTime) {
						SoundManager.Instance.unloadBGM();
						return;
					}
					else firstTime = false;
				} SoundManager.Instance.setBGMVolume(SoundManager.Instance.BGMVolume);
			}
		}
	}
	
    public static final class PendingInputOp {
        public int x, y, action;
        public PendingInputOp() { x = 0; y = 0; action = 0; }
        public PendingInputOp(int argX, int argY, int argAction) {
            x = argX; y = argY; action = argAction;
        }
    }
    
    /**
     * Runs every 500 ms. Under the renderUpdateTask lock it carries out any pending pause or
     * resume outside a frame and runs the wake-lock idle timer. It then reports changes in the GL
     * view's size to native code and posts pending text operations. If the GL view needs a
     * restart, it is replaced with a new one.
     */
    public static final class UpdateTask implements Runnable {
		public void run() {
			synchronized (renderUpdateTask) { 
				if (hasPendingPause && !inBackground && !glView.pendingStart && !isDrawingFrame) {
					if (!isReleaseBuild)
						Log.d("CcUtils PauseResume", "@UpdateTask: pausing");
					inBackground = true; hasPendingPause = false;
					pauseGame();
				}
				// A resume waits until the device is unlocked. After resuming, the render polling
				// is scheduled 500 ms later.
				if (!keyguardManager.inKeyguardRestrictedInputMode() && hasPendingResume && inBackground && !isDrawingFrame) {
					if (!isReleaseBuild)
						Log.d("CcUtils PauseResume", "@UpdateTask: resuming");
					hasPendingPause = false; hasPendingResume = false;
					inBackground = false;
					resumeGame();
					updater.postDelayed(renderUpdateTask, 500); //wait then request just to be sure
				}
				// Background time resets the idle timer. In the foreground, the lock is released
				// once more than 300000 ms have passed since sleepTime was set.
				if (inBackground)
					sleepTime = -1;
				else if (!lockReleased) {
					if (sleepTime == -1) sleepTime = System.currentTimeMillis();
					if (System.currentTimeMillis() - sleepTime > 30000*10) {
						sleepLock.release();
						lockReleased = true;
					}
				}
			}
			if (glView.getWidth() != screenSize.x || glView.getHeight() != screenSize.y) {
				screenSize.y = glView.getHeight();
				screenSize.x = glView.getWidth();
				reportScreenChange();
			}
			synchronized(context) {
				if (queuedTextViewOps.size() != 0) {
						// Text operations are posted only while awaitingCompleteFrame is false.
						if (!awaitingCompleteFrame) {
							updater.post(textViewUpdateTask);
						}
				}
			}
			if (glView.needsRestart) {
				topView.removeView(CcUtils.glView);
				CcUtils.glView = new CcUtilsView(CcUtils.context);
				CcUtils.glView.setFocusable(true);
				CcUtils.glView.setFocusableInTouchMode(true);
				topView.addView(CcUtils.glView);
			}
			updater.removeCallbacks(this);
			updater.postDelayed(this, 500);
		}
    }
    
    //***** Pasteboard exposure *****\\
    
    public static final class PasteboardMap {
        TreeMap<String, Integer> map = new TreeMap<String, Integer>();
        
        String fileName = "";
        PasteboardMap(String iFileName) {
        	fileName = iFileName;
        	if (fileName.length() != 0) {
				String inFileName = fileName + "/pasteboard.dat";
				File f = new File(inFileName);
		        try {
		        	FileInputStream in = new FileInputStream(f);
					DataInputStream reader = new DataInputStream(in);
					int mapCount = reader.readInt();
					for (int i = 0; i < mapCount; i++) {
						String key = reader.readUTF(); String value = reader.readUTF();
						map.put(key, Integer.parseInt(value));
					}
					reader.close(); in.close();
		        } catch (Exception e) { }
        	}
        }
        /**
         * Writes only the map with an empty file name, which is the app's own pasteboard, into its
         * own files directory in world-readable mode, so another package can load it through
         * haveAppOnDevice. If the write fails, the file is deleted.
         */
        @SuppressLint("WorldReadableFiles")
		void onDestroy() {
        	if (fileName.length() == 0) {
	        	String outFileName = "pasteboard.dat";
	            // Both arrays come from the same TreeMap in sorted key order, so index i of each
	            // belongs to the same entry.
	            String mapKeysArray[] = map.keySet().toArray(new String[0]);
	            Integer mapValuesArray[] = map.values().toArray(new Integer[0]);
	            try {
		            FileOutputStream out = context.openFileOutput(outFileName,Context.MODE_WORLD_READABLE);
		            DataOutputStream writer = new DataOutputStream(out);
		            writer.writeInt(map.size());
		            final int maxCount = map.size();
		            for (int i = 0; i < maxCount; i++) {
		            	writer.writeUTF(mapKeysArray[i]); writer.writeUTF(mapValuesArray[i].toString());
		            }
		            writer.close(); out.close();
	            } catch (Exception e) { context.deleteFile(outFileName); }
        	}
        }
    }
}
