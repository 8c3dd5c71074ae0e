/*
 * Checks under Robolectric what Android's start of the app sets up: the application class and the
 * libraries and ad SDK it initialises, the window settings applied to every activity,
 * MainActivity's blank splash view, and the ordered list of React packages the application hands
 * to React Native. ReactHost looks up managers and modules by the names JS uses.
 */
package de.dradeRel;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import de.dradeRel.interstitial.InterstitialPackage;
import de.dradeRel.interstitial.InterstitialViewManager;
import de.dradeRel.zenvotor.ZenvotorOptOutModule;
import de.dradeRel.zenvotor.ZenvotorViewManager;
import de.guj.ems.mobile.sdk.util.SdkUtil;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start as Android runs it: MainApplication from the manifest, MainActivity as launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The immersive system UI bits every activity must carry; they are compared after masking, so
     * other bits the activity sets do not fail the test.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    @Test
    public void startSetsUpTheAppAndEveryActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A plain Activity the app does not define shows that the window settings reach every
        // activity, not just MainActivity.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Idling the main looper runs work posted during start-up before anything is checked.
        shadowOf(getMainLooper()).idle();

        assertTrue(main.getApplication() instanceof MainApplication);
        assertTrue(SoLoader.isInitialized());
        assertNotNull(Fabric.getKit(Crashlytics.class));
        assertSame(main.getApplicationContext(), SdkUtil.getContext());
        assertTrue(UnityUtils.hasUnityPlayer());
        // Both activities must be landscape, keep the screen on, use a translucent navigation bar
        // and carry all the immersive bits.
        for (Activity activity : new Activity[] {main, other}) {
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            int flags = activity.getWindow().getAttributes().flags;
            assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            assertTrue((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
            assertEquals(IMMERSIVE_FLAGS, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE_FLAGS);
        }
    }

    @Test
    public void splashIsABlankViewAndHandsTheAdSdkTheApplication() {
        // The SDK's context is cleared first, so the final assertSame proves that creating the
        // activity sets it again.
        SdkUtil.setContext(null);
        // Only create is run, so the content seen is what onCreate put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        View splash = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The exact class must be View, not a subclass, which is what makes the splash blank.
        assertEquals(View.class, splash.getClass());
        assertSame(main.getApplication(), SdkUtil.getContext());
    }

    @Test
    public void registryListsEveryPackageInOrder() {
        // get() without setup only builds the activity, which is enough to reach the application.
        MainApplication app = (MainApplication) Robolectric.buildActivity(MainActivity.class).get().getApplication();
        List<String> names = new ArrayList<>();
        for (ReactPackage reactPackage : app.createAdditionalReactPackages()) {
            names.add(reactPackage.getClass().getSimpleName());
        }

        // List equality makes order matter: moving, adding or dropping any package fails the test.
        assertEquals(Arrays.asList("InterstitialPackage", "LottiePackage", "RNShakeEventPackage", "ZenvotorPackage",
                "RNViewOverflowPackage", "SvgPackage", "VoicePackage", "ReactVideoPackage", "ReactNativeRestartPackage",
                "ReactNativeExceptionHandlerPackage", "RNSpinkitPackage", "RNViewShotPackage", "VectorIconsPackage",
                "RNSoundPackage", "RNI18nPackage", "UnityViewPackage", "LinearGradientPackage", "RNFirebasePackage",
                "RNFirebaseAnalyticsPackage", "RNDetectNavbarAndroidPackage", "RNDeviceInfo", "RNVersionNumberPackage"), names);
        // Names are those returned by getName; a name nobody registers makes registered throw
        // AssertionError.
        ReactHost host = new ReactHost();
        assertTrue(host.registered("RCTInterstitialView") instanceof InterstitialViewManager);
        assertTrue(host.registered("RCTZenvoTorView") instanceof ZenvotorViewManager);
        assertTrue(host.registered("ZenvoTorOptOutModule") instanceof ZenvotorOptOutModule);
        // The interstitial package offers a view manager only, so its module list is empty.
        assertTrue(new InterstitialPackage().createNativeModules(host.appContext).isEmpty());
        assertEquals("index", app.getJSMainModuleName());
        // The app must report a non-debug build.
        assertFalse(app.isDebug());
    }
}
