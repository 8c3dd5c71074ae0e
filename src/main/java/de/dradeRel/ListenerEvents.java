/*
 * Logs each ad outcome reported by the ad settings adapter under the tag "AdEventListener" and
 * does nothing else. It covers success, an empty result and both error variants.
 */
package de.dradeRel;

import android.util.Log;

import de.guj.ems.mobile.sdk.controllers.IOnAdEmptyListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdErrorListener;
import de.guj.ems.mobile.sdk.controllers.IOnAdSuccessListener;

public class ListenerEvents implements IOnAdSuccessListener, IOnAdEmptyListener, IOnAdErrorListener {

    @Override
    public void onAdSuccess() {
        Log.d("AdEventListener", "Ad loaded :0)");
    }
    @Override
    public void onAdEmpty() {
        Log.d("AdEventListener", "Ad empty :0( :0(");
    }

    @Override
    public void onAdError(String s) {
        Log.d("AdEventListener", "Ad error :0(");
    }

    /**
     * Only this two-argument error variant adds the message to its log text. The throwable is not
     * logged.
     */
    @Override
    public void onAdError(String s, Throwable t) {
        Log.d("AdEventListener", "Ad error" + s);
    }
}
