/*
 * Sets up the React Native navigation application: the build is marked non-debug, the native React
 * packages are listed, and "index" is named as the JavaScript entry module. At startup it loads
 * native libraries, starts Crashlytics through Fabric and installs activity lifecycle callbacks.
 * Every lifecycle callback logs whether UnityUtils reports a player and reapplies hidden system
 * bars through hideSoftkeys. The created, started and resumed callbacks also request a Unity
 * player for the activity. The created callback also registers the SDK context, keeps the screen
 * on and locks landscape orientation.
 */
package de.dradeRel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.apsl.versionnumber.RNVersionNumberPackage;
import com.avishayil.rnrestart.ReactNativeRestartPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.crashlytics.android.Crashlytics;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.masteratul.exceptionhandler.ReactNativeExceptionHandlerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.react.rnspinkit.RNSpinkitPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.controllers.ActivityCallbacks;
import com.rndetectnavbarandroid.RNDetectNavbarAndroidPackage;
import com.wenkesj.voice.VoicePackage;
import com.zmxv.RNSound.RNSoundPackage;

import de.dradeRel.interstitial.InterstitialPackage;
import de.dradeRel.zenvotor.ZenvotorPackage;
import de.guj.ems.mobile.sdk.util.SdkUtil;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import io.fabric.sdk.android.Fabric;
import io.invertase.firebase.RNFirebasePackage;
import io.invertase.firebase.analytics.RNFirebaseAnalyticsPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends NavigationApplication {
   @Override
    public boolean isDebug() {
        return false;
    }

    /**
     * Each call builds a fresh fixed-size list of new package instances.
     * createAdditionalReactPackages hands this list to the navigation framework, so a package left
     * out here is not registered with React Native.
     */
    protected List<ReactPackage> getPackages() {
        return Arrays.<ReactPackage>asList(
                new InterstitialPackage(),
                new LottiePackage(),
                new RNShakeEventPackage(),
                new ZenvotorPackage(),
                new RNViewOverflowPackage(),
                new SvgPackage(),
                new VoicePackage(),
                new ReactVideoPackage(),
                new ReactNativeRestartPackage(),
                new ReactNativeExceptionHandlerPackage(),
                new RNSpinkitPackage(),
                new RNViewShotPackage(),
                new VectorIconsPackage(),
                new RNSoundPackage(),
                new RNI18nPackage(),
                new UnityViewPackage(),
                new LinearGradientPackage(),
                new RNFirebasePackage(),
                new RNFirebaseAnalyticsPackage(),
                new RNDetectNavbarAndroidPackage(),
                new RNDeviceInfo(),
                new RNVersionNumberPackage());
    }

    @Override
    public List<ReactPackage> createAdditionalReactPackages() {
        return getPackages();
    }

    @Override
    public String getJSMainModuleName() {
        // Name of the JavaScript entry module that the bundle is loaded from.
        return "index";
    }

    /**
     * Makes the navigation bar translucent. Then, on the UI thread, it sets sticky immersive flags
     * that hide the navigation bar and lay content out full screen behind the system bars. The
     * flags are OR-ed into one visibility mask, so this call replaces any visibility flags set
     * earlier.
     */
    private void hideSoftkeys(final Activity reactActivity) {
        reactActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (reactActivity != null) {
            reactActivity.runOnUiThread(new Runnable() {
                // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19 on, which this annotation
                // declares for the method.
                @TargetApi(Build.VERSION_CODES.KITKAT)
                public void run() {
                    reactActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }
    }

    public void onCreate() {
        super.onCreate();
        // SoLoader must be initialised before React Native loads its native libraries; false turns
        // off native exopackage mode.
        SoLoader.init(this, false);
        // Crashlytics is started through Fabric here in the application's onCreate, before any
        // activity callback runs.
        Fabric.with(this, new Crashlytics());
        setActivityCallbacks(new ActivityCallbacks() {
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                Log.d("onActivityCreated", Boolean.toString(UnityUtils.hasUnityPlayer()));
                hideSoftkeys(activity);
                // The application context is passed rather than the activity, so the context given
                // to SdkUtil stays valid after this activity is destroyed.
                SdkUtil.setContext(getApplicationContext());
                // FLAG_KEEP_SCREEN_ON is requested both through runOnUiThread and directly on the
                // next line. Both calls only add the flag, so applying it twice changes nothing
                // further.
                activity.runOnUiThread (new Runnable(){
                    public void run() {
                        activity.getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Forces landscape for each activity that passes through this callback.
                activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // A player is requested only when UnityUtils reports none, so creating another
                // activity does not request a second one.
                if(!UnityUtils.hasUnityPlayer()) {
                    UnityUtils.createPlayer(activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("onActivityStarted", Boolean.toString(UnityUtils.hasUnityPlayer()));
                hideSoftkeys(activity);
                if(!UnityUtils.hasUnityPlayer()) {
                    UnityUtils.createPlayer(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("onActivityResumed", Boolean.toString(UnityUtils.hasUnityPlayer()));
                // A player is requested on every resume, without the hasUnityPlayer check used
                // when an activity is created or started.
                UnityUtils.createPlayer(activity);
                hideSoftkeys(activity);
                activity.runOnUiThread (new Runnable(){
                    public void run() {
                        activity.getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("onActivityPaused", Boolean.toString(UnityUtils.hasUnityPlayer()));
                // Pausing only reapplies the hidden bars and the keep-screen-on flag; nothing here
                // releases the Unity player.
                hideSoftkeys(activity);
                activity.runOnUiThread (new Runnable(){
                    public void run() {
                        activity.getWindow().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Stopped and destroyed activities only log and reapply the hidden system bars.
                Log.d("onActivityStopped", Boolean.toString(UnityUtils.hasUnityPlayer()));
                hideSoftkeys(activity);
                if(UnityUtils.hasUnityPlayer()){
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("onActivityDestroyed", Boolean.toString(UnityUtils.hasUnityPlayer()));
                hideSoftkeys(activity);
            }
        });
    }
}
