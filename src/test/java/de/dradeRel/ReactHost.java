package de.dradeRel;

import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Plays React Native's part: it asks the app's registered packages for their managers and modules,
 * mounts views on the resumed MainActivity, and its mocked emitter receives the device events that
 * JS would get.
 */
public class ReactHost {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final RCTDeviceEventEmitter emitter = mock(RCTDeviceEventEmitter.class);
    public final ReactApplicationContext appContext = new ReactApplicationContext(activity.getApplication());
    public final ThemedReactContext themedContext;

    public ReactHost() {
        CatalystInstance catalystInstance = mock(CatalystInstance.class, RETURNS_DEEP_STUBS);
        doReturn(emitter).when(catalystInstance).getJSModule(RCTDeviceEventEmitter.class);
        appContext.initializeWithInstance(catalystInstance);
        appContext.onHostResume(activity);
        themedContext = new ThemedReactContext(appContext, activity);
    }

    /** The view manager or native module that the app's packages register under the name. */
    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T registered(String name) {
        for (ReactPackage reactPackage : ((MainApplication) activity.getApplication()).createAdditionalReactPackages()) {
            List<NativeModule> registered = new ArrayList<NativeModule>(reactPackage.createNativeModules(appContext));
            registered.addAll(reactPackage.createViewManagers(appContext));
            for (NativeModule module : registered) {
                if (module.getName().equals(name)) {
                    return (T) module;
                }
            }
        }
        throw new AssertionError("Nothing registered as " + name);
    }

    /** Creates the view as React Native does and adds it to the activity. */
    @SuppressWarnings("unchecked")
    public <T extends View> T mount(String name) {
        T view = (T) this.<ViewManager>registered(name).createView(themedContext, null);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
