/*
 * Exercises ScAdView through AdPage: loading an ad writes an HTML page into a WebView, and only
 * after the page finishes does the view send the player its setup call, which RecordingWebView
 * records. Bridge callbacks come from separate threads and reach listeners through the main
 * looper, so tests wait with await or awaitVerified. Other tests drive visibility, focus,
 * attachment, new windows, swipes and the position reports sent while playing. Every test gets a
 * fresh AdPage, whose constructor resets the static configurator settings that some tests change.
 */
package de.zenvotor.mobileSDK;

import static android.os.Looper.getMainLooper;
import static de.zenvotor.mobileSDK.AdPage.await;
import static de.zenvotor.mobileSDK.AdPage.awaitVerified;
import static de.zenvotor.mobileSDK.RecordingWebView.INTERSECTION_CALL;
import static de.zenvotor.mobileSDK.RecordingWebView.lastPlayerCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class ScAdViewTest {
    private final AdPage page = new AdPage();
    private final ScAdView adView = page.adView;
    /**
     * The display size expected in the setup options and in the position reports, built from
     * ScreenSizeUtil for the test activity.
     */
    private final String screen = "displayWidth: " + ScreenSizeUtil.getScreenWidth(page.activity)
            + ", displayHeight: " + ScreenSizeUtil.getScreenHeight(page.activity);

    /**
     * Cuts out the text between "adRequest: " (11 characters) and ", headerText: ", e.g.
     * "{adRequest: \"u\", headerText: ..." gives "\"u\"".
     */
    private static String adRequest(String setup) {
        return setup.substring(setup.indexOf("adRequest: ") + 11, setup.indexOf(", headerText: "));
    }

    @Test
    public void loadingByUrlResolvesMacrosAndHandsThePlayerItsRequestOnceThePageHasLoaded() {
        ScConfigurator.setAdvertiserId("idfa-1");
        // The screen, bundle and advertiser macros are replaced, and the rnd=7 given here is
        // dropped in favour of a fresh rnd appended at the end, as the expected pattern
        // "...&x=1&rnd=digits" shows.
        adView.setAdURL("https://ads.example/tag?w=[SCREENWIDTH]&h=[SCREENHEIGHT]&b=[BUNDLEPACKAGE]&i=[IDFAID]&rnd=7&x=1");
        WebView webView = (WebView) adView.getChildAt(0);
        String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<div id=\"smartplay\"></div>"));
        assertTrue(html.contains(AssetReaderHelper.readFile(page.activity, "smartplay/sdk.js")));
        // Before the page finishes, the view has only written the HTML with the bundled script;
        // nothing has been sent to the player yet.
        assertTrue(RecordingWebView.playerCalls(webView).isEmpty());

        String setup = page.pageLoaded();
        // [BUNDLEPACKAGE] becomes de.dradeRel and [IDFAID] the advertiser id set above; the whole
        // request is a JSON string with escaped slashes.
        assertTrue(adRequest(setup), adRequest(setup).matches("\"https:\\\\/\\\\/ads.example\\\\/tag\\?w=" + ScreenSizeUtil.getScreenWidth(page.activity)
                + "&h=" + ScreenSizeUtil.getScreenHeight(page.activity) + "&b=de.dradeRel&i=idfa-1&x=1&rnd=\\d+\""));
        // Defaults in the setup call: header "Advertisement", skipOffset -1 and device type
        // mobile; reachability depends on the emulated network, hence the \w+ match.
        assertTrue(setup, setup.matches("javascript:SmartPlay\\(0\\)\\.setup\\(\\{adRequest: .*, headerText: \"Advertisement\", skipOffset: -1, "
                + "deviceType: 'mobile', networkReachability: '\\w+', " + screen + "\\}\\);"));
    }

    @Test
    public void configuredTagHeaderAndSkipOffsetWinAndAnObjectRequestPassesUnchanged() {
        adView.setAdHeaderText("View header");
        adView.setAdSkipOffset(3);
        // A request beginning with { passes as an object literal, untouched, even its [IDFAID]
        // macro, while the header and skip offset set on the view appear after it.
        assertTrue(page.load("{tag: 'https://ads.example/[IDFAID]'}").contains("adRequest: {tag: 'https://ads.example/[IDFAID]'}, headerText: \"View header\", skipOffset: 3, "));

        // Configured values beat the URL, header and offset passed to the view; [CACHEBUSTING]
        // becomes digits and no rnd is added.
        ScConfigurator.setCustomAdTag("https://tag.example/custom?[CACHEBUSTING]");
        ScConfigurator.setCustomAdHeaderText("Configured");
        ScConfigurator.setCustomAdSkipOffset(5);
        String setup = page.load("https://ads.example/ignored");
        assertTrue(setup, setup.matches(".*adRequest: \"https:\\\\/\\\\/tag.example\\\\/custom\\?\\d+\", headerText: \"Configured\", skipOffset: 5, .*"));
    }

    @Test
    public void variantsWrapOpenerCloserAndBumperAroundTheRequest() {
        // The empty closer URL is left out, so the request is opener, bumper, then tag; the XML
        // test shows a closer also comes before the tag.
        adView.setVariants("https://ads.example/tag?x=1", new ScAdVariants("https://o.example/1", "", "https://b.example/1"));
        String request = adRequest(page.pageLoaded());

        assertTrue(request, request.matches("\\{opener: \\{ progressive: 'https://o.example/1' \\},bumper: \\{ progressive: 'https://b.example/1' \\},"
                + "tag: 'https://ads.example/tag\\?x=1&rnd=\\d+'\\}"));
    }

    @Test
    public void xmlAttributesConfigureAndLoadTheAd() {
        // XML attributes alone configure the view and start the load, with no call to setAdURL.
        ScAdView fromXml = new ScAdView(page.activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.headerText, "Xml header").addAttribute(R.attr.skipOffset, "4")
                .addAttribute(R.attr.adUrl, "https://ads.example/xml?x=1").addAttribute(R.attr.closerUrl, "https://c.example/1").build());
        WebView webView = (WebView) fromXml.getChildAt(0);
        // This view is not AdPage's, so its page load is finished by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://localhost/");
        String setup = lastPlayerCall(webView);

        assertTrue(setup, setup.matches(".*adRequest: \\{closer: \\{ progressive: 'https://c.example/1' \\},tag: 'https://ads.example/xml\\?x=1&rnd=\\d+'\\}, "
                + "headerText: \"Xml header\", skipOffset: 4, .*"));
    }

    @Test
    public void playerCallbacksReachEveryListenerOnTheUiThread() throws Exception {
        ScListener second = mock(ScListener.class);
        adView.addListener(second);
        ScConfigurator.useExtendedClickThru(true);
        page.load("https://ads.example/tag");

        page.page(bridge -> bridge.onPrefetchCompleteCallback());
        page.page(bridge -> bridge.onStartCallback());
        page.page(bridge -> bridge.onCappedCallback());
        page.page(bridge -> bridge.onEventCallback("{event: {type: 'AdSlotStart', issuer: 'p', timestamp: 1}, info: {}}"));
        // A message that isn't JSON must not break later callbacks: onEventCallback is verified
        // exactly once per listener, for the one valid event.
        page.page(bridge -> bridge.onEventCallback("not json"));
        page.page(bridge -> bridge.onClickThruCallback("//click.example/a", true));
        page.page(bridge -> bridge.onClickThruCallback("click.example/b", false));
        for (ScListener listener : new ScListener[] {page.listener, second}) {
            // The last callback is awaited; the earlier ones, sent before it, are then verified
            // without waiting.
            awaitVerified(() -> verify(listener).onClickThru(adView, "https://click.example/b"));
            verify(listener).onClickThru(adView, "https://click.example/a");
            verify(listener).onPrefetchComplete(adView);
            verify(listener).onStartCallback(adView);
            verify(listener).onCappedCallback(adView);
            verify(listener).onEventCallback(any(ScAdView.class), any(ScAdInfo.class));
        }
        assertTrue(adView.isAdAvailable());
        assertTrue(adView.isAdPaused());
        assertEquals(ScAdInfo.Type.ON_AD_SLOT_START, adView.latestAdInfoType);
        // The handshake call is evaluated as script rather than loaded as a URL, and it is the
        // last one evaluated here.
        assertEquals("javascript:SmartPlay(0).handshakeVersion('1.3.3')", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertTrue(RecordingWebView.playerCalls(page.webView).contains("javascript:SmartPlay(0).controller.sizeManager.expandContainer();"));

        page.page(bridge -> bridge.onEndCallback());
        // The end callback marks the ad as ended and no longer available.
        awaitVerified(() -> verify(second).onEndCallback(adView));
        assertTrue(adView.hasAdEnded());
        assertFalse(adView.isAdAvailable());
    }

    @Test
    public void playbackPausesInternallyWhileHiddenDetachedOrUnfocusedButAnExplicitPauseStays() {
        page.load("https://ads.example/tag");
        // play reaches the WebView through the main looper, so the looper is idled before reading
        // the last call.
        adView.play();
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:SmartPlay(0).playAd();", lastPlayerCall(page.webView));

        // Hiding pauses the ad internally, and showing it again resumes it.
        adView.setVisibility(View.INVISIBLE);
        shadowOf(getMainLooper()).idle();
        assertTrue(adView.isAdPaused());
        assertEquals("javascript:SmartPlay(0).pauseAd();", lastPlayerCall(page.webView));
        adView.setVisibility(View.VISIBLE);
        shadowOf(getMainLooper()).idle();
        assertFalse(adView.isAdPaused());
        assertEquals("javascript:SmartPlay(0).playAd();", lastPlayerCall(page.webView));

        // Focus changes take effect at once, without idling the looper.
        adView.onWindowFocusChanged(false);
        assertTrue(adView.isAdPaused());
        adView.onWindowFocusChanged(true);
        assertFalse(adView.isAdPaused());

        // After an explicit pause, regaining focus and being detached and reattached must not
        // resume; the last call stays pauseAd.
        adView.pause();
        adView.onWindowFocusChanged(false);
        adView.onWindowFocusChanged(true);
        page.activity.setContentView(new View(page.activity));
        page.activity.setContentView(adView);
        shadowOf(getMainLooper()).idle();
        assertTrue(adView.isAdPaused());
        assertEquals("javascript:SmartPlay(0).pauseAd();", lastPlayerCall(page.webView));

        assertFalse(adView.hasAdEnded());
        // destroyAd destroys the WebView, marks the ad as ended and sets the view to GONE.
        adView.destroyAd();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(page.webView).wasDestroyCalled());
        assertTrue(adView.hasAdEnded());
        assertEquals(View.GONE, adView.getVisibility());

        // Even after play, detaching the destroyed view leaves it paused.
        adView.play();
        page.activity.setContentView(new View(page.activity));
        assertTrue(adView.isAdPaused());
    }

    @Test
    public void clickThroughAnswersResumeAndTellThePlayer() {
        page.load("https://ads.example/tag");
        adView.pause();
        // Accepting or rejecting a click-through both resume a paused ad and send the player the
        // matching call.
        adView.clickThruAccepted();
        shadowOf(getMainLooper()).idle();
        assertFalse(adView.isAdPaused());
        assertEquals("javascript:SmartPlay(0).clickThruAccept()", lastPlayerCall(page.webView));

        adView.pause();
        adView.clickThruRejected();
        shadowOf(getMainLooper()).idle();
        assertFalse(adView.isAdPaused());
        assertEquals("javascript:SmartPlay(0).clickThruRejected()", lastPlayerCall(page.webView));
    }

    /**
     * Plays the ad opening a window: onCreateWindow must accept and fill the transport with a new
     * WebView, which must then take over the first URL it is asked to load.
     */
    private void openWindow(String url) {
        WebView.WebViewTransport transport = page.webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(getMainLooper()), 0, transport);
        assertTrue(shadowOf(page.webView).getWebChromeClient().onCreateWindow(page.webView, false, true, message));
        WebView window = transport.getWebView();
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, url));
    }

    @Test
    public void aWindowTheAdOpensGoesToTheListenersAndToTheBrowserWhenNoneHandlesIt() {
        page.load("https://ads.example/tag");
        when(page.listener.onClickThru(adView, "http://landing.example/handled")).thenReturn(true);
        openWindow("http://localhost/landing.example/handled");
        // No listener claims this URL, so it goes to a started activity with the URL as its data.
        openWindow("http://landing.example/open");

        await(() -> shadowOf(page.activity).peekNextStartedActivity() != null);
        verify(page.listener).onClickThru(adView, "http://landing.example/handled");
        assertEquals("http://landing.example/open", shadowOf(page.activity).getNextStartedActivity().getDataString());

        adView.removeListener(page.listener);
        // With no listeners left, the URL still opens as a started activity.
        openWindow("http://landing.example/alone");
        await(() -> shadowOf(page.activity).peekNextStartedActivity() != null);
    }

    @Test
    public void adInfoComesFromThePlayer() {
        page.load("https://ads.example/tag");
        final AtomicReference<ScAdInfo> info = new AtomicReference<>();
        adView.getAdInfo(info::set);
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:SmartPlay(0).getAdInfo();", shadowOf(page.webView).getLastEvaluatedJavascript());

        // The callback is fed the player's reply by hand; this reply uses quoted keys.
        shadowOf(page.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"event\": {\"type\": \"AdPlaying\", \"issuer\": \"p\", \"timestamp\": 5}, \"info\": {\"duration\": 10}}");
        assertEquals(ScAdInfo.Type.ON_AD_PLAYING, info.get().getType());
        assertEquals(10, info.get().getDuration());
    }

    @Test
    public void horizontalSwipePastTheThresholdAnimatesTheAdOutAndDestroysIt() {
        page.load("https://ads.example/tag");
        adView.setHorizontalSwipeOutEnabled(true);
        // A hundred milliseconds of looper time let layout give the view a width, checked next.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(adView.getWidth() > 0);
        View.OnTouchListener swipe = shadowOf(page.webView).getOnTouchListener();
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        // The batch adds a second sample half the view's width to the right of the first, which
        // sits at x 0.
        move.addBatch(10, adView.getWidth() / 2f, 0, 1, 1, 0);

        // The same event is passed twice: the first call leaves the ad playing, the second pauses
        // it.
        assertFalse(swipe.onTouch(page.webView, move));
        assertFalse(adView.isAdPaused());
        swipe.onTouch(page.webView, move);
        assertTrue(adView.isAdPaused());
        // Two seconds of looper time let the exit animation finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The view ends up shifted right by its own width before it is destroyed and hidden.
        assertEquals(adView.getWidth(), adView.getX(), 0.1);
        assertTrue(shadowOf(page.webView).wasDestroyCalled());
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void videoPosterIsSixteenByNineInTheBackgroundColour() {
        page.load("https://ads.example/tag");
        Bitmap poster = shadowOf(page.webView).getWebChromeClient().getDefaultVideoPoster();

        assertEquals(16, poster.getWidth());
        assertEquals(9, poster.getHeight());
        // Pixel (8, 4) lies in the middle of the 16 by 9 poster.
        assertEquals(page.activity.getColor(R.color.video_poster_background), poster.getPixel(8, 4));
    }

    @Test
    public void whilePlayingTheWebViewsPositionIsReportedToThePage() throws Exception {
        page.load("https://ads.example/tag");
        RecordingWebView shadow = Shadow.extract(page.webView);
        adView.play();
        // Playing starts the position reports; the test waits until the newest loaded URL is one.
        await(() -> shadow.loadedUrls.get(shadow.loadedUrls.size() - 1).startsWith(INTERSECTION_CALL));

        String report = shadow.loadedUrls.get(shadow.loadedUrls.size() - 1).substring(INTERSECTION_CALL.length());
        // The report holds one rect whose size keys drop the display prefix, e.g. "displayWidth:
        // 480" becomes "width: 480".
        assertTrue(report, report.matches("\\[\\{boundingClientRect: \\{top: \\d+, left: \\d+, "
                + screen.replace("displayW", "w").replace("displayH", "h") + "\\}\\}\\]\\)"));

        // After a pause no more reports come: a sleep and an idle drain any already queued, then
        // 700 ms more must add none.
        adView.pause();
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        int reports = shadow.loadedUrls.size();
        Thread.sleep(700);
        shadowOf(getMainLooper()).idle();
        assertEquals(reports, shadow.loadedUrls.size());
    }
}
