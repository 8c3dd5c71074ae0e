/*
 * Tests the interstitial view as JS uses it: mounted through ReactHost, it loads an ad from a unit
 * chosen by screen size, shows it once loaded, and reports success, emptiness, errors and closing
 * as device events on the host's emitter. Reflection reads the view's private ad object, so tests
 * can check its unit and drive its listener directly. The last test checks ProxyAdListener alone,
 * which calls the settings' listeners before its own.
 */
package de.dradeRel.interstitial;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.nullable;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import de.dradeRel.ListenerEvents;
import de.dradeRel.ReactHost;
import de.guj.ems.mobile.sdk.controllers.adserver.DFPSettingsAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialViewTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own host and emitter, and
     * verifications see only that test's events.
     */
    private final ReactHost host = new ReactHost();

    /**
     * Reads the private field by name, so renaming it in InterstitialView breaks these tests.
     */
    private static PublisherInterstitialAd adOf(InterstitialView view) throws Exception {
        Field field = InterstitialView.class.getDeclaredField("mPublisherInterstitialAd");
        field.setAccessible(true);
        return (PublisherInterstitialAd) field.get(view);
    }

    /**
     * Collects messages logged under one tag in logging order, so tests can compare exact text.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void mountingShowsTheLoadedPhoneAdAndReportsItsEnd() throws Exception {
        InterstitialView view = host.mount("RCTInterstitialView");
        // The phone unit under default qualifiers; the sw600dp test below expects the tablet unit.
        assertEquals("/6032/toggo_woozle_and", adOf(view).getAdUnitId());
        // Idling runs the queued load, so the success event and the shown dialog are checked after
        // it.
        shadowOf(getMainLooper()).idle();

        verify(host.emitter).emit("INTERSTITIAL_CLIP_SUCCESS", null);
        assertTrue(logs("AdEventListener").contains("Ad loaded :0)"));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        // Dismissing the shown dialog closes the ad, which the view reports as
        // INTERSTITIAL_CLIP_FINISHED.
        ad.dismiss();
        shadowOf(getMainLooper()).idle();
        verify(host.emitter).emit("INTERSTITIAL_CLIP_FINISHED", null);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletRequestsTheTabletAdUnit() throws Exception {
        InterstitialView view = host.mount("RCTInterstitialView");
        assertEquals("/6032/toggo_woozle_tab", adOf(view).getAdUnitId());
    }

    @Test
    public void noFillAndFailureReachJs() throws Exception {
        InterstitialView view = host.mount("RCTInterstitialView");
        // Drives the listener directly with no real request: code 3 is reported as empty and code
        // 0 as an error whose message carries the code.
        adOf(view).getAdListener().onAdFailedToLoad(3);
        adOf(view).getAdListener().onAdFailedToLoad(0);

        verify(host.emitter).emit("INTERSTITIAL_CLIP_EMPTY", null);
        verify(host.emitter).emit("INTERSTITIAL_CLIP_ERROR", "Ad request failed with error code 0");
        // The whole list is compared, so any extra message under this tag fails the test.
        assertEquals(Arrays.asList("Ad empty :0( :0(", "Ad error :0("), logs("AdEventListener"));
    }

    @Test
    public void blockerSkipsShowingTheNextLoadedAdOnceAndEveryAppEventReachesTheAdSdk() throws Exception {
        InterstitialView view = host.mount("RCTInterstitialView");
        // interstitialBlocker with value 1 sets the block; the other event is only logged, and
        // both reach the ad SDK's log under GuJEMSAdInterface.
        view.onAppEvent("interstitialBlocker", "1");
        view.onAppEvent("other", "2");
        shadowOf(getMainLooper()).idle();

        // With the block set, idling lets the ad load, yet no event is emitted and no dialog is
        // shown.
        verify(host.emitter, never()).emit(anyString(), nullable(String.class));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("App event interstitialBlocker(1)", "App event other(2)"), logs("GuJEMSAdInterface"));

        // A second load, driven directly, is shown and reported, so the block covered one ad only;
        // times(1) also proves the blocked load emitted nothing.
        adOf(view).getAdListener().onAdLoaded();
        verify(host.emitter, times(1)).emit("INTERSTITIAL_CLIP_SUCCESS", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void proxyCallsTheSettingsListenersFirstThenItsOwn() {
        // One mock serves as all three settings listeners, so a single InOrder can check it
        // against the proxy's own listener on one timeline.
        DFPSettingsAdapter settings = new DFPSettingsAdapter();
        ListenerEvents original = mock(ListenerEvents.class);
        settings.setOnAdSuccessListener(original);
        settings.setOnAdEmptyListener(original);
        settings.setOnAdErrorListener(original);
        ProxyAdListener.AdEventListener own = mock(ProxyAdListener.AdEventListener.class);
        ProxyAdListener proxy = new ProxyAdListener(settings);
        proxy.setAdEventListener(own);
        Throwable cause = new IllegalStateException();

        proxy.onAdLoaded();
        // Code 3 leads to the empty callbacks on both listeners, while code 1 below leads to error
        // callbacks with the code in the message.
        proxy.onAdFailedToLoad(3);
        proxy.onAdFailedToLoad(1);
        proxy.onAdError("lost", cause);
        proxy.onAdClosed();
        // With its own listener cleared, the next load reaches only the settings listener, and
        // verifyNoMoreInteractions proves nothing was called on the cleared one.
        proxy.setAdEventListener(null);
        proxy.onAdLoaded();

        InOrder order = inOrder(original, own);
        order.verify(original).onAdSuccess();
        order.verify(own).onSuccess();
        order.verify(original).onAdEmpty();
        order.verify(own).onEmpty();
        order.verify(original).onAdError("Ad request failed with error code 1");
        order.verify(own).onError("Ad request failed with error code 1");
        order.verify(original).onAdError("lost", cause);
        order.verify(own).onError("lost", cause);
        // Closing reaches only the proxy's own listener, since the settings were given no close
        // listener.
        order.verify(own).onClose();
        order.verify(original).onAdSuccess();
        verifyNoMoreInteractions(own);
    }
}
