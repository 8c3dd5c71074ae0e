package de.zenvotor.mobileSDK;

import static android.os.Looper.getMainLooper;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;

/**
 * Plays the ad page's part for an ScAdView on a resumed activity: the page load that its
 * WebViewClient hears of, and the calls on the bridge object that it registered.
 */
public class AdPage {
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final ScAdView adView;
    public final ScListener listener = mock(ScListener.class);
    public WebView webView;
    public ScJavaScriptProxy bridge;

    public AdPage() {
        ScConfigurator.setCustomStyleSheetUri(null);
        ScConfigurator.setAdvertiserId("0");
        ScConfigurator.setCustomBehaviourMatrix(null);
        ScConfigurator.useExtendedClickThru(false);
        ScConfigurator.setCustomDeviceType(null);
        ScConfigurator.setCustomNetworkReachability(null);
        ScConfigurator.setCustomDisplayWidth(-1);
        ScConfigurator.setCustomDisplayHeight(-1);
        ScConfigurator.setCustomDesiredBitrate(-1);
        ScConfigurator.setCustomAdHeaderText(null);
        ScConfigurator.setCustomAdSkipOffset(-1);
        ScConfigurator.setCustomAdTag(null);
        ScConfigurator.setCustomDesiredMimeTypes(null);
        ScSdkCacheConfigurator.disablePlayerScriptUpdate(true);
        adView = new ScAdView(activity);
        activity.setContentView(adView);
        adView.addListener(listener);
    }

    /** Loads the ad and finishes the page load; returns the player's setup call. */
    public String load(String adUrl) {
        adView.setAdURL(adUrl);
        return pageLoaded();
    }

    public String pageLoaded() {
        webView = (WebView) adView.getChildAt(0);
        bridge = (ScJavaScriptProxy) shadowOf(webView).getJavascriptInterface("androidAppProxy");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/");
        return RecordingWebView.lastPlayerCall(webView);
    }

    /** Calls the bridge from a thread of its own, as the page's JS thread does. */
    public void page(final Consumer<ScJavaScriptProxy> call) throws InterruptedException {
        Thread jsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                call.accept(bridge);
            }
        });
        jsThread.start();
        jsThread.join();
    }

    /** Runs the main looper until the condition holds, while background threads hand work to it. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out");
            }
            shadowOf(getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Retries a Mockito verification until it passes. */
    public static void awaitVerified(final Runnable verification) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                try {
                    verification.run();
                    return true;
                } catch (AssertionError notYet) {
                    return false;
                }
            }
        });
    }
}
