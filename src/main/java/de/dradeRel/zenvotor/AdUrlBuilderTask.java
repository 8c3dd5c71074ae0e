package de.dradeRel.zenvotor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import de.dradeRel.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.UUID;

/**
 * Builds the ad request URL off the main thread, because the advertising ID lookup blocks. The
 * result is delivered on the UI thread through onPostExecute.
 */
public class AdUrlBuilderTask extends AsyncTask<Void, Integer, String> {
	private static final String TAG = "AdUrlBuilderTask";

	/**
	 * Weak references let the Activity and the handler be collected while the task runs. If either
	 * is gone, the task ends without a callback.
	 */
	private final WeakReference<Activity> context;
	private final WeakReference<Handler> handler;

	public interface Handler {
		void urlComplete(String adUrl);
	}

	public AdUrlBuilderTask(final Activity context, final Handler handler) {
		this.context = new WeakReference<Activity>(context);
		this.handler = new WeakReference<Handler>(handler);
	}

	@Override
	protected String doInBackground(final Void... nothing) {
		Log.d(TAG, "Starting process");

		String staticUrl = null;

		if (this.context.get() != null) {
			final Context ctx = this.context.get();

			final StringBuilder urlBuilder = this.buildStaticUrl(ctx);
			// Returns null on any lookup failure, so the URL then goes out without opt or ang_ifa.
			final AdvertisingIdClient.Info adID = this.getGoogleTrackingInfo(ctx);
			if (adID == null) {
				// No advertising info available, use the URL without tracking parameters
				staticUrl = urlBuilder.toString();

			} else {
				Log.w(TAG, "adID" +  adID.isLimitAdTrackingEnabled());

				// Append the advertising ID -- if the user has disabled ad-tracking OR has opted out, we pass opt=out in the request instead of advertisement ID
				if (ZenvotorOptOutModule.hasUserOptedOut() || adID.isLimitAdTrackingEnabled())
					urlBuilder.append("&opt=out");
				else
					urlBuilder.append("&ang_ifa=").append(adID.getId());

				staticUrl = urlBuilder.toString();
			}
		} else
			Log.w(TAG, "Couldn't get a Context from the WeakReference and can't build Ad-URL!");

		return staticUrl;
	}

	/**
	 * Returns null whenever the ID can't be read. For Play services errors, the error code is
	 * handed to onProgressUpdate, because the dialog must be shown on the UI thread and this runs
	 * on the background thread.
	 */
	private AdvertisingIdClient.Info getGoogleTrackingInfo(final Context context) {
		AdvertisingIdClient.Info info = null;

		try {
			info = AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services.
			// We can't solve that, just ignore and leave no tracking ID in Ad-Url.

		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely. -> start the dialog

			publishProgress(e.errorCode);

		} catch (GooglePlayServicesRepairableException e) {
			// Google Play Services is not available, but user can fix this -> start the dialog

			publishProgress(e.getConnectionStatusCode());
		}

		return info;
	}

	/**
	 * Returns the builder rather than a String so the caller can append the tracking parameter.
	 * The stream ID and rnd are new on every call.
	 */
	private StringBuilder buildStaticUrl(final Context context) {
		final boolean is_tablet = context.getResources().getBoolean(R.bool.isTablet);

		// Create a random value between 10000000 and 99999999
		final int randomValue = new Random().nextInt(90000000) + 10000000;

		// 400 is only the starting capacity; the builder grows if the URL gets longer.
		final StringBuilder urlBuilder = new StringBuilder(400);

		urlBuilder.append("https://ad-ipd.sxp.zenvotor.net/select");
		urlBuilder.append("?type=vast4");
		urlBuilder.append("&s=ZENVOTOR_SITE_ID");
		urlBuilder.append("&ang_conlen=30");
		urlBuilder.append("&sz=pre");
		// The device set depends on the isTablet resource, so it follows the resource qualifiers
		// of the running device.
		urlBuilder.append(is_tablet ? "&ang_devset=25" : "&ang_devset=24");
		urlBuilder.append("&ang_bundle=de.dradeRel");
		urlBuilder.append("&ang_streamid=").append(UUID.randomUUID().toString());
		urlBuilder.append("&fwd_ip_special=3");
		urlBuilder.append("&fwd_world=woozle-goozle");
		urlBuilder.append("&fwd_cf=short_form");
		urlBuilder.append("&rnd=").append(randomValue);

		return urlBuilder;
	}

	/**
	 * Each publishProgress call passes exactly one code; any other count is only logged. The
	 * request code 0 is passed to getErrorDialog.
	 */
	@Override
	protected void onProgressUpdate(final Integer... errorCode) {
		super.onProgressUpdate(errorCode);

		if (this.context.get() != null && errorCode.length == 1) {
			Log.d(TAG, "Couldn't retrieve tracking ID from Google Play. Presenting dialog to user...");

			// Show a dialog asking the user to install the latest version of Google Play services.
			final Dialog errorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this.context.get(), errorCode[0], 0);
			// No dialog is available for errors the user can't resolve
			if (errorDialog != null)
				errorDialog.show();

		} else
			Log.w(TAG, "Can't present Google Play install/update/enable Dialog, because no error code or the Activity was collected.");
	}

	@Override
	protected void onPostExecute(final String url) {
		super.onPostExecute(url);

		// A null URL only comes from doInBackground when the Activity was already gone.
		if (url != null) {
			if (this.handler.get() != null) {
				Log.d(TAG, "Creation successful, calling urlComplete()");
				Log.d(TAG, url);

				this.handler.get().urlComplete(url);
			} else
				Log.d(TAG, "The handler-ref has been collected. Won't fire any callbacks and silently end here!");
		} else
			Log.w(TAG, "URL couldn't be generated! This usually means that the Activity is no longer active. Won't fire any callbacks and silently end here!");
	}
}
