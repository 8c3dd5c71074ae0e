/*
 * Keeps a process-wide tracking opt-out flag that JavaScript sets through this React Native
 * module; AdUrlBuilderTask reads it via hasUserOptedOut and then sends opt=out instead of the
 * advertising ID.
 */
package de.dradeRel.zenvotor;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class ZenvotorOptOutModule extends ReactContextBaseJavaModule {

	/**
	 * Static, so every module instance and the URL task share one value, which is false until
	 * JavaScript first sets it.
	 */
	private static boolean USER_OPTED_OUT = false;

	@Override
	public String getName() {
		return "ZenvoTorOptOutModule";
	}

	public ZenvotorOptOutModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void setTrackingOptOut(boolean userOptOut) {
		USER_OPTED_OUT = userOptOut;
	}

	public static boolean hasUserOptedOut() {
		return USER_OPTED_OUT;
	}

}
