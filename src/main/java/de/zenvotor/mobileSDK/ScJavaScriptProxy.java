/*
 * Receives calls from the ad page's JavaScript and forwards them to Java listeners. Each
 * @JavascriptInterface method wraps the matching listener method in a ListenerCall and passes it
 * to callListeners, which posts one Runnable to the main looper that calls every registered
 * listener in turn. Arguments are captured as finals, so the posted code sees the values the page
 * passed. Event text is parsed on the calling thread before anything is posted, so listeners get a
 * ready ScAdInfo or nothing.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * The bridge object that the ad page reaches as "androidAppProxy". The page calls it on the
 * WebView's JS thread; every call is handed on to the listeners on the UI thread.
 */
class ScJavaScriptProxy {
    /**
     * One listener method applied to one listener, so all six callbacks share the same posting and
     * loop in callListeners.
     */
    private interface ListenerCall {
        void call(ScJavaScriptProxyListener listener);
    }

    private static final String TAG = ScJavaScriptProxy.class.getSimpleName();

    @NonNull
    private final Handler mainHandler;
    /**
     * Copy-on-write, so addListener on one thread cannot break an iteration running on the UI
     * thread; each loop walks a snapshot taken when it starts.
     */
    private final List<ScJavaScriptProxyListener> listeners = new CopyOnWriteArrayList<>();

    ScJavaScriptProxy(@NonNull Context context) {
        // Bound to the context's main looper, which is why listeners run on the UI thread whatever
        // thread the page calls from.
        mainHandler = new Handler(context.getMainLooper());
    }

    void addListener(@NonNull ScJavaScriptProxyListener listener) {
        listeners.add(listener);
    }

    private void callListeners(@NonNull final ListenerCall call) {
        // Posting lets the page's call return at once instead of waiting for listeners.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the Runnable runs, not when it is posted, so a listener
                // added in between still gets this call.
                for (ScJavaScriptProxyListener listener : listeners) {
                    call.call(listener);
                }
            }
        });
    }

    @JavascriptInterface
    public void onPrefetchCompleteCallback() {
        callListeners(new ListenerCall() {
            @Override
            public void call(ScJavaScriptProxyListener listener) {
                listener.onPrefetchCompleteCallback();
            }
        });
    }

    @JavascriptInterface
    public void onStartCallback() {
        callListeners(new ListenerCall() {
            @Override
            public void call(ScJavaScriptProxyListener listener) {
                listener.onStartCallback();
            }
        });
    }

    @JavascriptInterface
    public void onEndCallback() {
        callListeners(new ListenerCall() {
            @Override
            public void call(ScJavaScriptProxyListener listener) {
                listener.onEndCallback();
            }
        });
    }

    @JavascriptInterface
    public void onClickThruCallback(@Nullable final String uri, final boolean useExtendedClickThru) {
        // The uri may be null; it and the flag reach listeners unchanged.
        callListeners(new ListenerCall() {
            @Override
            public void call(ScJavaScriptProxyListener listener) {
                listener.onClickThruCallback(uri, useExtendedClickThru);
            }
        });
    }

    @JavascriptInterface
    public void onCappedCallback() {
        callListeners(new ListenerCall() {
            @Override
            public void call(ScJavaScriptProxyListener listener) {
                listener.onCappedCallback();
            }
        });
    }

    /**
     * A message that can't be parsed into an {@link ScAdInfo} is logged and dropped.
     */
    @JavascriptInterface
    public void onEventCallback(@NonNull String rawAdInfo) {
        // Parsing happens before posting, so a bad message posts no Runnable and no listener sees
        // it.
        final ScAdInfo adInfo;
        try {
            adInfo = new ScAdInfo(rawAdInfo);
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "Dropped an event that could not be parsed: " + rawAdInfo, e);
            return;
        }
        callListeners(new ListenerCall() {
            @Override
            public void call(ScJavaScriptProxyListener listener) {
                listener.onEventCallback(adInfo);
            }
        });
    }
}
