/*
 * Delivers the player script text to a listener from one of three sources: a bundled asset, a copy
 * kept in shared preferences for up to one day, or a download. A download runs on a single
 * background thread, stores the script with the current time, and posts the result to the main
 * thread. The static flags and the custom URL are shared state that each call reads. resetCache
 * clears the stored script and time, so the next getSDK call downloads again.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * class that caches the zenvotor smartplay-sdk (once a day)
 */
class ScSdkCache
{
	static final String PREF_NAME = "SC_MOBILE_SDK_CACHE";

	static final String SDK_KEY = "SDK";

	static final String TIMESTAMP_KEY = "TIMESTAMP";

	private static final String TAG = ScSdkCache.class.getSimpleName();

	/**
	 * When true, getSDK reads the asset and skips both the stored copy and the network.
	 */
	static boolean USE_BUILT_IN_SDK = false;

	/**
	 * When true, getSDK's download URL gets a random query parameter appended.
	 */
	static boolean ENABLE_CACHE_BUSTING = false;

	/**
	 * Single thread, so downloads queue and run one at a time.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private static HttpUrlConnectionFactory httpConnectionFactory = new HttpUrlConnectionFactory();

	/**
	 * Bound to the main looper; downloaded scripts reach the listener through it.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * When set, replaces the resource URL in getSdkUrl.
	 */
	@Nullable
	static String customSdkUrl = null;

    /**
     * get Sdk from Cache if it is not too old (max. 1 day) or request from remote
     * @param context context
     * @param listener listener to get Sdk in mainThread
     */
	synchronized static void getSDK(@NonNull final Context context, @NonNull final ScSdkCache.SdkCacheListener listener){

		// use built in sdk if defined
		if(USE_BUILT_IN_SDK) {
			try
			{
				if (ScAdView.DEBUG)
				{
					Log.d(TAG, "will use local Sdk");
				}

				// The asset is read and delivered on the caller's thread. On IOException only the
				// stack trace is printed and the listener gets no call.
				InputStream is = context.getAssets().open("smartplay/sdk.js");
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();

				listener.onSdkAvailable(new String(buffer));
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		// download sdk or get from cache
		else{
			// The stored copy is used only while now is before the stored time plus DAY_IN_MILLIS.
			// For example, a copy stored at time t serves until t + 86,400,000 ms. The default
			// time of 0 after a reset always forces a download.
			String cachedSdk = readSdkCacheFromPrefs(context);
			// check if cached sdk isset and not older than 1 day
			if (cachedSdk != null && new Date().getTime() < readLastTimestampFromPrefs(context) + DateUtils.DAY_IN_MILLIS) {
				if (ScAdView.DEBUG)
				{
					Log.d(TAG, "getting Sdk from cache");
				}

				listener.onSdkAvailable(cachedSdk);
			}
			// request latest sdk
			else{
				// getSDK returns before this finishes, so its synchronized lock does not cover the
				// download.
				executor.submit(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							String sdkUrl = ScSdkCache.getSdkUrl(context);

							if (ScAdView.DEBUG)
							{
								Log.d(TAG, "request Sdk from remote... (" + sdkUrl + ")");
							}

							final HttpURLConnection httpURLConnection = httpConnectionFactory.createNewConnection(sdkUrl);

							// The factory is declared nullable; a null connection means no request
							// and no callback.
							if (httpURLConnection != null)
							{
								httpURLConnection.connect();

								BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));

								StringBuilder sb = new StringBuilder();

								String currentLine = bufferedReader.readLine();
								while (currentLine != null)
								{
									// Each line gets a "\n", so the result always ends with a
									// newline.
									sb.append(currentLine).append("\n");
									currentLine = bufferedReader.readLine();
								}

								bufferedReader.close();
								final String sdk = sb.toString();

								// Storing the script and time before posting lets later calls
								// within the day use the stored copy.
								writeSdkCacheToPrefs(context, sdk);
								writeLastTimestampToPrefs(context, new Date().getTime());

								mainHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										if (ScAdView.DEBUG)
										{
											Log.d(TAG, "Sdk requested from remote successfully");
										}

										listener.onSdkAvailable(sdk);
									}
								});
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@NonNull
	static String getSdkUrl(@NonNull Context context){
		// The default URL is the resource string formatted with the package name.
		String sdkUrl = context.getResources().getString(R.string.js_production_url, context.getPackageName());

		if(customSdkUrl != null)
		{
			// A custom URL is formatted with the package name only if it contains "%s"; otherwise
			// it is used as is.
			sdkUrl = customSdkUrl.contains("%s") ? String.format(customSdkUrl, context.getPackageName()) : customSdkUrl;
		}

		if(ENABLE_CACHE_BUSTING)
		{
			Uri uri = Uri.parse(sdkUrl);
			// For example, "…/sdk.js" becomes "…/sdk.js?rnd=N", while a URL with an existing query
			// gets "&rnd=N". N is a non-negative int.
			sdkUrl += uri.getQueryParameterNames().isEmpty() ? "?rnd=" : "&rnd=";
			int rnd = (int)(Math.random() * Integer.MAX_VALUE);
			sdkUrl += rnd;
		}

		return sdkUrl;
	}

	/**
	 * reset cached sdk
	 * @param context context
	 */
	static void resetCache(@NonNull Context context){
		// A time of 0 fails the one-day check in getSDK, so the next call downloads.
		writeLastTimestampToPrefs(context, 0);
		writeSdkCacheToPrefs(context, null);
	}

	/**
	 * read the cached sdk from sharedPrefs
	 * @param context context
	 * @return the cached sdk or null if not found
	 */
	static String readSdkCacheFromPrefs(@NonNull Context context){
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)  // 0 - for private mode
				.getString(SDK_KEY, null);
	}

	private static void writeSdkCacheToPrefs(@NonNull Context context, @Nullable String sdk){
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(SDK_KEY, sdk).apply();
	}

	private static long readLastTimestampFromPrefs(@NonNull Context context){
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)  // 0 - for private mode
				.getLong(TIMESTAMP_KEY, 0);
	}

	private static void writeLastTimestampToPrefs(@NonNull Context context, long timestamp){
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(TIMESTAMP_KEY, timestamp).apply();
	}

	interface SdkUrlSupplier {
		@NonNull
		String getUrl(@NonNull final Context context);
	}

	/**
	 * getSDK opens connections only through the instance held in httpConnectionFactory.
	 */
	static class HttpUrlConnectionFactory
	{
		@Nullable
		HttpURLConnection createNewConnection(@NonNull String url) throws IOException
		{
			return (HttpURLConnection) new URL(url).openConnection();
		}
	}

	/**
	 * Called on the caller's thread for the asset or stored copy, and on the main thread after a
	 * download.
	 */
	interface SdkCacheListener{
		void onSdkAvailable(@NonNull final String sdk);
	}
}
