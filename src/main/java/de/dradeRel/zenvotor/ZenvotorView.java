/*
 * Hosts the ad player inside a React Native view and reports to JavaScript when the ad is over.
 * The activity constructor starts AdUrlBuilderTask, inflates the player layout and registers this
 * view as the player's listener. When the task delivers a URL, urlComplete loads and plays the ad
 * and schedules a check ten seconds later. The clip counts as finished when playback ends, when
 * event code 303 arrives, when a prefetch or the delayed check finds no ad, and then clipFinished
 * notifies JavaScript and destroys the ad.
 */
package de.dradeRel.zenvotor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import de.dradeRel.R;
import de.zenvotor.mobileSDK.ScAdInfo;
import de.zenvotor.mobileSDK.ScAdVariants;
import de.zenvotor.mobileSDK.ScAdView;
import de.zenvotor.mobileSDK.ScConfigurator;
import de.zenvotor.mobileSDK.ScListener;

public class ZenvotorView extends FrameLayout implements ScListener, AdUrlBuilderTask.Handler {  

	/** How long the ad may take to become available once it is asked to play. */
	private static final long AD_AVAILABLE_CHECK_DELAY_MS = 10000;

	private ScAdView advertisementView;
	private ReactContext reactContext;
	private Activity reactActivity;
	/**
	 * Created with the view, it runs the delayed availability check; clipFinished removes that
	 * pending check.
	 */
	private Handler handler = new Handler();
	public boolean optOutProp = false;

	/**
	 * Only stores the context: no URL is requested, no layout is inflated and advertisementView
	 * stays unset.
	 */
	public ZenvotorView(final Context context) {
		super(context);
		// The cast requires a ReactContext, otherwise construction fails with a
		// ClassCastException.
		this.reactContext = (ReactContext) context;
	}

	public ZenvotorView(Context context, Activity activity) {
		super(context);
		this.reactContext = (ReactContext) context;
		this.reactActivity = activity;

		// The task holds this view only weakly, so urlComplete is never called if the view was
		// collected or no URL could be built.
		new AdUrlBuilderTask(reactActivity, this).execute();

		// Inflating with a null parent means the layout root's own layout parameters are not
		// applied.
		FrameLayout zenvoTor = (FrameLayout) reactActivity.getLayoutInflater().inflate(R.layout.zenvotor, null);
		addView(zenvoTor);

		// These are static settings, applied again each time a view is constructed.
		ScAdView.DEBUG = true;
		ScConfigurator.setCustomBehaviourMatrix("behaviourMatrix : { init: { collapsed: false, paused: false, muted: false }, onScreen: { muted: false }, offScreen: { paused: false, muted: true }, onClick: { paused: true, muted: false } },");
		ScConfigurator.useExtendedClickThru(true);
		ScConfigurator.setCustomStyleSheetUri(Uri.parse("file:///android_asset/zenvotor.css"));

		advertisementView = zenvoTor.findViewById(R.id.advertisement);
		// Routes the player's start, end, event, click and prefetch callbacks to the methods
		// below.
		advertisementView.addListener(this);
		advertisementView.setAdHeaderText("Werbung");
	}

    @Override
    public void urlComplete(String url) {
    	Log.i("url Add", url);
    	ScAdVariants variants = new ScAdVariants(
		    "http://vod-cdn.example/WoozlepediaApp/asset.ism/manifest.m3u8?dcp_ver=aos4&videostream=werbung_in.mp4:750000&audiostream=werbung_in.mp4:20000",
		    "http://vod-cdn.example/WoozlepediaApp/asset.ism/manifest.m3u8?dcp_ver=aos4&videostream=werbung_out.mp4:750000&audiostream=werbung_out.mp4:20000",
		    null);
        // The two variant manifests are passed with the ad URL; play() is then requested directly.
        advertisementView.setVariants(url, variants);
    	advertisementView.play();
    	// If the ad is still unavailable after 10000 ms the check ends the clip; an earlier
    	// clipFinished cancels this check.
    	handler.postDelayed(isAdAvailable, AD_AVAILABLE_CHECK_DELAY_MS);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Each layout request queues a pass that re-measures at the current width and height with
        // EXACTLY specs and lays out at the current bounds.
        post(measureAndLayout);
    }

	private final Runnable isAdAvailable = new Runnable() {

		@Override
		public void run() {

			if (!advertisementView.isAdAvailable()) {
				clipFinished();
			}

			Log.i("AdPlayer", advertisementView.isAdAvailable() ? "YES" : "NO");
		}
	};


    // Forces a measure and layout pass for the child views
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

	@Override
	public void onStartCallback(ScAdView adView) {
		Log.i("AdPlayer", "onStartCallback");
	}

	@Override
	public void onEndCallback(ScAdView adView) {
		Log.i("AdPlayer", "onEndCallback");

		clipFinished();
	}

	@Override
	public void onEventCallback(ScAdView adView, ScAdInfo adInfo) {

		// Only code 303 ends the clip; any other code is just logged.
		switch (adInfo.getErrorCode()) {
			case 303:
				clipFinished();
				break;
		}

		Log.i("AdPlayer", "onEventCallback " + adInfo.getErrorCode());
	}

	@Override
	public void onCappedCallback(ScAdView adView) {
		Log.i("AdPlayer", "onCappedCallback");
	}

	@Override
	public boolean onClickThru(final ScAdView advertisementView, final String targetUrl) {
		// Returns true only when a target URL exists and the confirmation dialog was shown.
		boolean clickThrough = false;

		Log.i("AdPlayer", "onClickThru " + targetUrl);

		if (targetUrl != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(reactActivity);
			alert.setMessage("Möchtest du wirklich die Woozle Goozle App verlassen und die Website öffnen?");
			alert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// The player is told the choice before the browser intent starts, so
							// it can react to the click-through.
							advertisementView.clickThruAccepted();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
							reactActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
			alert.setNegativeButton("Nein",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							advertisementView.clickThruRejected();
							dialog.dismiss();
						}
					});
			alert.show();

			clickThrough = true;
		}

		return clickThrough;
	}

	@Override
	public void onPrefetchComplete(ScAdView adView) {
		// After prefetching, an available ad starts playing; otherwise the clip ends immediately.
		if (!adView.isAdAvailable()) {
			clipFinished();
		} else {
			adView.play();
		}

		Log.i("AdPlayer", "onPrefetchComplete");
	}

	/**
	 * Can run more than once, for example on the end callback and on code 303, and each call emits
	 * the event again.
	 */
	private void clipFinished(){
		// Cancelled first so the delayed check cannot call back into an ad that was already
		// destroyed.
		handler.removeCallbacks(isAdAvailable);

		reactContext
				.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit("SMART_CLIP_FINISHED", "finished!!!");

		advertisementView.destroyAd();
	}
}
