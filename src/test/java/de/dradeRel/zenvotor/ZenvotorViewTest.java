/*
 * Tests the video ad view under Robolectric. The view is mounted through ReactHost, its WebView is
 * found, and the ad page's calls are played by invoking the bridge object registered as
 * androidAppProxy. The tests check the page load and setup options, the three ways the clip ends
 * (the end callback, event 303, and a timer when no ad becomes available), and the click-through
 * dialog that either opens the browser or resumes. An end shows as SMART_CLIP_FINISHED on the
 * host's emitter, followed by destruction of the WebView.
 */
package de.dradeRel.zenvotor;

import static android.os.Looper.getMainLooper;
import static de.zenvotor.mobileSDK.AdPage.await;
import static de.zenvotor.mobileSDK.RecordingWebView.lastPlayerCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import de.dradeRel.R;
import de.dradeRel.ReactHost;
import de.zenvotor.mobileSDK.ScAdView;
import de.zenvotor.mobileSDK.ScSdkCacheConfigurator;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ZenvotorViewTest {
    private final ReactHost host = new ReactHost();
    private ScAdView ad;
    private WebView webView;

    private void mount() {
        // The setting is static, so it is made before mounting to apply to the ad the mount
        // creates.
        ScSdkCacheConfigurator.disablePlayerScriptUpdate(true);
        ZenvotorView view = host.mount("RCTZenvoTorView");
        ad = view.findViewById(R.id.advertisement);
        // The WebView is not there at once, so await polls until the ad has a child before child 0
        // is taken.
        await(() -> ad.getChildCount() > 0);
        webView = (WebView) ad.getChildAt(0);
    }

    /** Calls the bridge object as the ad page would. */
    private void page(String method, Object... args) throws Exception {
        // The object the view registered under androidAppProxy, the name the page uses.
        Object bridge = shadowOf(webView).getJavascriptInterface("androidAppProxy");
        // Every public method with the name is invoked, matched by name alone; args must fit its
        // parameters or invoke throws.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    private void awaitClipFinished() {
        // Listener calls are posted to the main looper, so this waits until the emitter has any
        // invocation, then checks it was the finish event.
        await(() -> !mockingDetails(host.emitter).getInvocations().isEmpty());
        verify(host.emitter).emit("SMART_CLIP_FINISHED", "finished!!!");
        // Idling lets the remaining main-thread work run before checking that the WebView was
        // destroyed.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void mountingLoadsTheWrappedAdAndEndsTheClipWithTheAd() throws Exception {
        mount();
        ShadowWebView shadow = shadowOf(webView);
        // The page is loaded as data with localhost as base URL, and playAd is the last player
        // call until setup runs.
        assertEquals("http://localhost", shadow.getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("javascript:SmartPlay(0).playAd();", lastPlayerCall(webView));

        // Firing page-finished by hand makes ScScriptInjector run setup.
        shadow.getWebViewClient().onPageFinished(webView, "http://localhost/");
        String setup = lastPlayerCall(webView);
        // The adRequest is a variants object literal, so it goes in unquoted with the VAST tag
        // inside; headerText and the stylesheet are JSON-quoted, hence the escaped slashes, and
        // the behaviour matrix follows with no key of its own.
        assertTrue(setup, setup.startsWith("javascript:SmartPlay(0).setup({adRequest: {opener: { progressive: 'http://vod-cdn.example/"
                + "WoozlepediaApp/asset.ism/manifest.m3u8?dcp_ver=aos4&videostream=werbung_in.mp4"));
        assertTrue(setup, setup.contains("werbung_out.mp4:20000' },tag: 'https://ad-ipd.sxp.zenvotor.net/select?type=vast4"));
        assertTrue(setup.contains("headerText: \"Werbung\", skipOffset: -1, styleSheet: \"file:\\/\\/\\/android_asset\\/zenvotor.css\", "
                + "behaviourMatrix : { init: { collapsed: false, paused: false, muted: false }"));

        page("onEndCallback");
        awaitClipFinished();
    }

    @Test
    public void event303EndsTheClip() throws Exception {
        mount();
        // org.json's parser accepts this object literal with single quotes and bare keys; error
        // code 303 must end the clip just as onEndCallback does.
        page("onEventCallback", "{event: {type: 'AdError', issuer: 'p', timestamp: 1}, info: {errorCode: 303}}");
        awaitClipFinished();
    }

    @Test
    public void anAdThatNeverBecomesAvailableEndsTheClipAfterTheCheck() throws Exception {
        mount();
        // Nine seconds pass with no event; one more second, ten in all, lets the availability
        // check end the clip.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        verify(host.emitter, never()).emit(anyString(), anyString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitClipFinished();
    }

    @Test
    public void anAvailableAdIsNotEndedByTheCheck() throws Exception {
        mount();
        // Once the prefetch callback has made the ad available, the same ten seconds end nothing.
        page("onPrefetchCompleteCallback");
        await(() -> ad.isAdAvailable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));

        verify(host.emitter, never()).emit(anyString(), anyString());
    }

    @Test
    public void clickThroughAsksFirstThenOpensTheBrowserOrResumes() throws Exception {
        mount();
        // A scheme-relative URL with extended click-through asks first, and the ad stays paused
        // while the dialog shows.
        page("onClickThruCallback", "//ads.example/landing", true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ad.isAdPaused());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Accepting resumes the ad, tells the player clickThruAccept and opens the landing page
        // with https added.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(ad.isAdPaused());
        assertEquals("javascript:SmartPlay(0).clickThruAccept()", lastPlayerCall(webView));
        Intent browser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://ads.example/landing", browser.getDataString());

        // Cleared so the await below waits for the new dialog rather than the old one.
        ShadowAlertDialog.reset();
        // A URL without a scheme; rejecting resumes the ad, tells the player clickThruRejected and
        // starts no activity.
        page("onClickThruCallback", "ads.example/other", true);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(ad.isAdPaused());
        assertEquals("javascript:SmartPlay(0).clickThruRejected()", lastPlayerCall(webView));
        assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
    }
}
