/*
 * Checks that the static configurator settings end up in the setup options ScScriptInjector
 * builds, and how the current device type and network reachability are derived from resources and
 * the active network. The AdPage created per test resets every static setting first, so each test
 * starts from the defaults.
 */
package de.zenvotor.mobileSDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ScConfiguratorTest {
    private final AdPage page = new AdPage();
    private final Context context = page.activity;

    private void activeNetwork(Integer type) {
        // A null type removes the active network; any other type installs a connected network of
        // that type.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void configuredOptionsReachThePlayer() {
        ScConfigurator.setCustomStyleSheetUri(Uri.parse("file:///android_asset/zenvotor.css"));
        ScConfigurator.setCustomBehaviourMatrix("behaviourMatrix : { init: { muted: true } },");
        ScConfigurator.setCustomDeviceType(ScConfigurator.DeviceType.TV);
        ScConfigurator.setCustomNetworkReachability(ScConfigurator.NetworkReachability.UNREACHABLE);
        ScConfigurator.setCustomDisplayWidth(1920);
        ScConfigurator.setCustomDisplayHeight(1080);
        ScConfigurator.setCustomDesiredBitrate(800);
        ScConfigurator.setCustomDesiredMimeTypes(Arrays.asList("video/mp4", "video/webm"));

        // The expected order is request, header, skip offset, style sheet, behaviour matrix,
        // device type, reachability, width, height, bitrate, mime types. URLs and mime types are
        // JSON strings with escaped slashes, the behaviour matrix is inserted verbatim with its
        // own trailing comma, and enum values appear in lower case within single quotes.
        assertEquals("{adRequest: \"u\", headerText: \"h\", skipOffset: 2, styleSheet: \"file:\\/\\/\\/android_asset\\/zenvotor.css\", "
                        + "behaviourMatrix : { init: { muted: true } }, deviceType: 'tv', networkReachability: 'unreachable', "
                        + "displayWidth: 1920, displayHeight: 1080, desiredBitrate: 800, desiredMimeTypes: [\"video\\/mp4\", \"video\\/webm\"]}",
                new ScScriptInjector(context, "u", "h", 2).createSetupOptions());
    }

    @Test
    public void deviceTypeComesFromTheResourceAndReachabilityFromTheActiveNetwork() {
        assertEquals(ScConfigurator.DeviceType.MOBILE, ScConfigurator.DeviceType.getCurrent(context));
        // The sw600dp qualifier makes the device a tablet, read here through the application
        // context.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(ScConfigurator.DeviceType.TABLET, ScConfigurator.DeviceType.getCurrent(RuntimeEnvironment.getApplication()));

        activeNetwork(ConnectivityManager.TYPE_WIFI);
        assertEquals(ScConfigurator.NetworkReachability.WIFI, ScConfigurator.NetworkReachability.getCurrent(context));
        activeNetwork(ConnectivityManager.TYPE_MOBILE);
        // Mobile data reports as "wwan" through toString.
        assertEquals("wwan", ScConfigurator.NetworkReachability.getCurrent(context).toString());
        activeNetwork(ConnectivityManager.TYPE_ETHERNET);
        // Ethernet, like having no active network at all, counts as unreachable.
        assertEquals(ScConfigurator.NetworkReachability.UNREACHABLE, ScConfigurator.NetworkReachability.getCurrent(context));
        activeNetwork(null);
        assertEquals(ScConfigurator.NetworkReachability.UNREACHABLE, ScConfigurator.NetworkReachability.getCurrent(context));
    }
}
