/*
 * Tests the task that builds the ad request URL in the background and hands it to a handler on the
 * main thread. Each build runs the task, waits for it, idles the main looper so the handler runs,
 * and takes the single URL it produced. The tests vary screen size, the JS opt-out, the
 * limit-ad-tracking switch and Play services status, and check which tracking parameter ends the
 * URL.
 */
package de.dradeRel.zenvotor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;

import de.dradeRel.ReactHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdUrlBuilderTaskTest {
    private final ReactHost host = new ReactHost();
    private final List<String> urls = new ArrayList<>();
    /**
     * The handler asserts it runs on the main looper, so a URL delivered from the worker thread
     * fails the test.
     */
    private final AdUrlBuilderTask.Handler handler = new AdUrlBuilderTask.Handler() {
        @Override
        public void urlComplete(String adUrl) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper());
            urls.add(adUrl);
        }
    };

    /**
     * The opt-out and the AdvertisingIdClient switches are static and outlive a test, so they are
     * reset after each one; otherwise an opt-out would leak into the next test.
     */
    @After
    public void resetTracking() {
        new ZenvotorOptOutModule(host.appContext).setTrackingOptOut(false);
        AdvertisingIdClient.limitAdTracking = false;
        AdvertisingIdClient.playServicesStatus = ConnectionResult.SUCCESS;
    }

    private String build() throws Exception {
        // get() waits for the background work; the handler only runs once the main looper is
        // idled.
        new AdUrlBuilderTask(host.activity, handler).execute().get();
        shadowOf(getMainLooper()).idle();
        // Exactly one URL per build; removing it leaves the list empty for the next build.
        assertEquals(1, urls.size());
        return urls.remove(0);
    }

    @Test
    public void buildsThePhoneUrlWithTheAdvertisingId() throws Exception {
        String url = build();

        // The fixed parts must match exactly; streamid and ang_ifa are 36-character hex-and-dash
        // ids, and rnd is an eight-digit number with no leading zero, e.g. rnd=10000000.
        assertTrue(url, url.matches("https://ad-ipd\\.sxp\\.zenvotor\\.net/select\\?type=vast4&s=ZENVOTOR_SITE_ID&ang_conlen=30&sz=pre"
                + "&ang_devset=24&ang_bundle=de\\.dradeRel&ang_streamid=[0-9a-f-]{36}&fwd_ip_special=3&fwd_world=woozle-goozle"
                + "&fwd_cf=short_form&rnd=[1-9][0-9]{7}&ang_ifa=[0-9a-f-]{36}"));
        assertTrue(url.endsWith("&ang_ifa=" + AdvertisingIdClient.getAdvertisingIdInfo(host.activity).getId()));
        // Builds a second URL and compares both from ang_streamid on using the first URL's offset,
        // which fits both because the part before it is fixed; the tails must differ.
        assertFalse(url.substring(url.indexOf("ang_streamid")).equals(build().substring(url.indexOf("ang_streamid"))));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletUsesItsDeviceSet() throws Exception {
        // On a tablet the device set changes from 24 to 25.
        assertTrue(build().contains("&ang_devset=25&"));
    }

    @Test
    public void optOutFromJsAndLimitedTrackingSendOptOutInsteadOfTheId() throws Exception {
        // Fetched by its registered name, as JS would reach it.
        ZenvotorOptOutModule module = host.registered("ZenvoTorOptOutModule");
        module.setTrackingOptOut(true);
        String optedOut = build();
        module.setTrackingOptOut(false);
        AdvertisingIdClient.limitAdTracking = true;
        String limited = build();
        AdvertisingIdClient.limitAdTracking = false;

        // Both ways of opting out give the same ending: opt=out and no advertising id.
        for (String url : new String[] {optedOut, limited}) {
            assertTrue(url.endsWith("&opt=out"));
            assertFalse(url.contains("ang_ifa"));
        }
        // With both switches cleared, the id comes back.
        assertTrue(build().contains("&ang_ifa="));
    }

    @Test
    public void withoutPlayServicesTheUrlHasNoTrackingAndTheErrorDialogShows() throws Exception {
        // Both statuses must be handled alike.
        for (int status : new int[] {ConnectionResult.SERVICE_MISSING, ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED}) {
            AdvertisingIdClient.playServicesStatus = status;
            String url = build();

            // The URL ends right after rnd's eight digits, so neither ang_ifa nor opt is appended.
            assertTrue(url.endsWith("&fwd_cf=short_form&rnd=" + url.substring(url.length() - 8)));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Dismissed so the next status's dialog becomes the latest one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void nothingIsHandedOnWithoutActivityOrHandler() throws Exception {
        // A null activity or null handler ends the task quietly: no URL is delivered and no dialog
        // appears.
        new AdUrlBuilderTask(null, handler).execute().get();
        new AdUrlBuilderTask(host.activity, null).execute().get();
        shadowOf(getMainLooper()).idle();

        assertTrue(urls.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
