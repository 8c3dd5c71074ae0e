/*
 * Drives ScAdSequencingController with a map from playback seconds to ad URLs, a per-second
 * variants function and a position supplier, and checks which requests the ad view loads and when.
 * Slot events are sent through the page bridge on separate threads. Counting supplier reads shows
 * whether the controller polls the clock during a slot. loadedRequest waits for a newly created
 * WebView and reads the setup options its injector builds.
 */
package de.zenvotor.mobileSDK;

import static android.os.Looper.getMainLooper;
import static de.zenvotor.mobileSDK.AdPage.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScAdSequencingControllerTest {
    private final AdPage page = new AdPage();
    /**
     * position is the second the controller reads; positionsRead counts the reads, so a stopped
     * clock shows up as a count that no longer changes.
     */
    private final AtomicInteger position = new AtomicInteger();
    private final AtomicInteger positionsRead = new AtomicInteger();

    private String loadedRequest(final WebView previous) {
        // Each load replaces the view's child WebView; waiting for a child other than previous
        // makes sure the next ad's page is read and not the old one. A null previous accepts the
        // first WebView.
        await(() -> page.adView.getChildCount() > 0 && page.adView.getChildAt(0) != previous);
        page.pageLoaded();
        // The options are taken straight from the injector rather than from the last javascript
        // URL.
        return ((ScScriptInjector) shadowOf(page.webView).getWebViewClient()).createSetupOptions();
    }

    private void slotEvent(String type) throws InterruptedException {
        // A minimal event message with an empty info object is enough for slot events.
        page.page(bridge -> bridge.onEventCallback("{event: {type: '" + type + "', issuer: 'p', timestamp: 1}, info: {}}"));
    }

    @Test
    public void loadsEachMappedSecondsAdOneAtATimeWithTheClockStoppedDuringASlot() throws Exception {
        Map<Long, String> sequence = new HashMap<>();
        sequence.put(0L, "https://ads.example/first?x=1");
        sequence.put(1L, "https://ads.example/dropped?x=1");
        sequence.put(2L, "https://ads.example/second?x=1");
        ScAdSequencingController controller = new ScAdSequencingController(page.adView, sequence,
                second -> second == 0 ? new ScAdVariants("https://o.example/1", null, null) : null,
                () -> {
                    positionsRead.incrementAndGet();
                    return position.get();
                }).start();

        // The opener turns the request into an object literal, and the tag gains an rnd parameter
        // after its own query.
        assertTrue(loadedRequest(null).matches("\\{adRequest: \\{opener: \\{ progressive: 'https://o.example/1' \\},tag: 'https://ads.example/first\\?x=1&rnd=\\d+'\\}, .*"));
        WebView first = page.webView;
        controller.timeUpdate(1);
        slotEvent("AdSlotStarted");
        await(() -> page.adView.latestAdInfoType == ScAdInfo.Type.ON_AD_SLOT_STARTED);
        // The sleep and the idle let any read already under way finish before the count is taken.
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        int read = positionsRead.get();
        position.set(2);
        Thread.sleep(1200);
        // Although position jumps to 2, no read happens during the 1200 ms of the slot, and the
        // WebView is not replaced.
        assertEquals(read, positionsRead.get());
        assertEquals(first, page.adView.getChildAt(0));

        slotEvent("AdSlotComplete");
        // Once the slot completes, the next load is second 2's URL; with no variants it goes in as
        // a JSON string with escaped slashes.
        assertTrue(loadedRequest(first).matches("\\{adRequest: \"https:\\\\/\\\\/ads.example\\\\/second\\?x=1&rnd=\\d+\", .*"));
        controller.stop();
    }
}
