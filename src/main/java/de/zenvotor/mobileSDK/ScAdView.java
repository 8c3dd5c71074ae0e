/*
 * A layout that plays an ad inside a WebView. Setting an ad URL (directly, through XML attributes
 * or with variants) builds an index page asynchronously, replaces the WebView with a newly
 * configured one and loads that page through a script injector that carries the resolved ad URL,
 * header text and skip offset. Control goes into the page as JavaScript calls posted to the
 * WebView. The page reports back through a JavaScript proxy, whose listener updates the
 * availability, pause and end flags and forwards each event to the registered listeners through a
 * single-thread executor and then the UI thread. The pause flags are shared by pause and play, the
 * visibility, focus and detach handlers and the intersection observer, so an internal pause can be
 * undone automatically while a pause the app requested stays in place.
 */
package de.zenvotor.mobileSDK;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class ScAdView extends RelativeLayout {
    /**
     * One callback to apply to each registered listener; callListener runs it once per listener on
     * the UI thread.
     */
    private interface ListenerCaller {
        void callListener(ScListener listener);
    }

    private static final String TAG = ScAdView.class.getSimpleName();
    /**
     * Gates the debug logs and is applied to the global WebView content-debugging setting each
     * time initWebView builds a WebView.
     */
    public static boolean DEBUG = false;

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * view's context here; the same proxy object is attached to every WebView that initWebView
     * creates.
     */
    private final ScJavaScriptProxy jsProxy = new ScJavaScriptProxy(getContext());

    /**
     * Guarded by listenerLock during add, remove and the dispatch loop; because it is a set,
     * adding the same listener twice registers it once.
     */
    private final Set<ScListener> listeners = new HashSet<>();
    private final ReentrantLock listenerLock = new ReentrantLock();
    /**
     * One worker thread, so dispatches started from the main thread and the finished callbacks run
     * one at a time in submission order.
     */
    private final ExecutorService listenerExecutor = Executors.newSingleThreadExecutor();

    private boolean adAvailable = false;
    private boolean adPaused = false;
    /**
     * True only while the pause came from visibility, focus, detach or the ad's end, not from the
     * app; onVisibilityChangedInternal resumes the ad only in that case.
     */
    private boolean adPausedByInternal = false;
    /**
     * Set by the end callback and by destroyAd, and cleared by setAdURL and initWebView.
     */
    private boolean adEnded = false;

    @NonNull
    private String adHeaderText = "Advertisement";
    /**
     * Stays -1 unless set from XML or setAdSkipOffset; it reaches the script injector only when
     * ScConfigurator's custom skip offset is negative.
     */
    private int adSkipOffset = -1;

    @Nullable
    private WebView webView;
    @Nullable
    private ScIntersectionObserver intersectionObserver;

    @Nullable
    ScAdInfo.Type latestAdInfoType = null;

    // region init

    public ScAdView(Context context) {
        super(context);
        init();
    }

    public ScAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Attributes are read after init, so an adUrl attribute can start loading from the
        // constructor with the proxy listener already registered.
        readXmlAttributes(context, attrs);
    }

    public ScAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        readXmlAttributes(context, attrs);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    public ScAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        readXmlAttributes(context, attrs);
    }

    /**
     * Creates the view with an already existing WebView.
     */
    ScAdView(Context context, @Nullable WebView webView) {
        // Adopts the given WebView as it is, without the settings or JavaScript bridge that
        // initWebView applies; the next setAdURL still destroys it and builds a new one.
        super(context);
        this.webView = webView;
        if(webView != null) {
            // The observer exists only for a non-null WebView; pause, play and destroyAd skip it
            // when it is null.
            intersectionObserver = new ScIntersectionObserver(context, webView, Executors.newSingleThreadScheduledExecutor());
        }
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.v(TAG, "onDetachedFromWindow() will pause ad #=" + this.hashCode());
        // This is an internal pause, so visibility or focus coming back resumes the ad through
        // onVisibilityChangedInternal. An ad the app paused itself stays paused explicitly.
        if (!adPaused) {
            pause(true);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean visible = visibility == VISIBLE;
        if(DEBUG) {
            Log.d(TAG, "onVisibilityChanged() visible=" + visible + ", adPaused=" + adPaused + ", adAvailable=" + adAvailable +
                    ", adPausedInternal=" + adPausedByInternal +
                    ", webView#=" + getWebViewHash());
        }
        // Visibility and window focus share one handler, so losing either one pauses the ad and
        // regaining either one resumes an internally paused ad.
        onVisibilityChangedInternal(visible);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(DEBUG) {
            Log.d(TAG, "onWindowFocusChanged() hasWindowFocus=" + hasWindowFocus +
                    ", adPaused=" + adPaused +
                    ", adPausedInternal=" + adPausedByInternal +
                    ", webView#=" + getWebViewHash());
        }
        onVisibilityChangedInternal(hasWindowFocus);
    }

    /**
     * Two cases apply. Visible and internally paused calls play(), which clears both flags. Not
     * visible and not yet paused calls pause(true). For example, an ad the app paused stays paused
     * when the view becomes visible again, because adPausedByInternal is false.
     */
    private void onVisibilityChangedInternal(boolean visible) {
        if (visible && adPausedByInternal) {
            play();
        } else if (!visible && !adPaused) {
            pause(true);
        }
    }

    private void init() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "Using the ZenvoTor SDK on a device with an API version lower than " + Build.VERSION_CODES.LOLLIPOP + " might lead to an unexpected behaviour or non working functions. The current API version is " + Build.VERSION.SDK_INT + ".");
        }

        // Every constructor calls init once, so the proxy listener is registered once per view;
        // proxyListener is already set because all field initializers run before any constructor
        // body.
        jsProxy.addListener(proxyListener);
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // Before a new page is loaded, the old WebView loses its JS bridge, leaves the layout and
        // is destroyed, and the playback flags are reset.
        if (webView != null) {
            webView.removeJavascriptInterface("androidAppProxy");
            removeView(webView);
            webView.destroy();
        }
        adAvailable = false;
        adPaused = false;
        adPausedByInternal= false;
        adEnded = false;

        // Each draw tells the observer whether the ad is paused in either way. The field is read
        // at draw time, so once the observer is released, draws stop reporting.
        webView = new WebView(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                if (intersectionObserver != null) {
                    intersectionObserver.observe(adPausedByInternal || adPaused);
                }
            }
        };

        if (intersectionObserver != null) {
            //Stop checking for the intersections for the previous webView
            intersectionObserver.pause();
        }

        // Each new WebView gets its own observer with its own scheduled executor.
        intersectionObserver = new ScIntersectionObserver(getContext(), webView, Executors.newSingleThreadScheduledExecutor());

        webView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        WebSettings settings = webView.getSettings();
        // JavaScript is needed for the androidAppProxy bridge and for the player calls posted
        // later.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Together with the next setting, window.open from the page reaches
        // SCWebChromeClient.onCreateWindow, which is where click-thrus are handled.
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setBlockNetworkLoads(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Page loads do not use the WebView cache, and neither does the app cache turned off just
        // below.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);
        // Lets the ad start playback without a user tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Appends the SDK token to the platform's default user agent, so ad requests can identify
        // the SDK.
        settings.setUserAgentString(settings.getUserAgentString()+" SCMobileSDK/1.3.3");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(DEBUG);
        }

        // Uses the same name that removeJavascriptInterface detaches from the previous WebView at
        // the top of this method.
        webView.addJavascriptInterface(jsProxy, "androidAppProxy");
        webView.setWebChromeClient(new SCWebChromeClient());

        addView(webView);

        if(DEBUG) {
            Log.d(TAG, "WebView initialized with UserAgent=" + settings.getUserAgentString() + ", #=" + this.hashCode() + ", webView#=" + getWebViewHash());
        }
    }

    /**
     * Reads the styleable attributes. A header text replaces the default only when present, and
     * the skip offset defaults to -1. An ad URL is applied only if one is given.
     */
    private void readXmlAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScAdView, 0, 0);

        try {
            String headerText = a.getString(R.styleable.ScAdView_headerText);
            if (headerText != null) {
                setAdHeaderText(headerText);
            }
            setAdSkipOffset(a.getInteger(R.styleable.ScAdView_skipOffset, -1));

            String adUrl = a.getString(R.styleable.ScAdView_adUrl);
            String openerUrl = a.getString(R.styleable.ScAdView_openerUrl);
            String closerUrl = a.getString(R.styleable.ScAdView_closerUrl);
            String bumperUrl = a.getString(R.styleable.ScAdView_bumperUrl);

            if (adUrl != null) {
                // If no opener, closer or bumper URL is set, the plain ad URL is loaded; if any
                // one of them is set, all three (some possibly null) go into ScAdVariants.
                if(openerUrl == null && closerUrl == null && bumperUrl == null) {
                    setAdURL(adUrl);
                } else {
                    setVariants(adUrl, new ScAdVariants(openerUrl, closerUrl, bumperUrl));
                }
            }

            if(DEBUG) {
                Log.d(TAG, "xml attributes red. adUrl=" + adUrl + ", openerUrl=" + openerUrl + ", closerUrl=" + closerUrl + ", bumperUrl=" + bumperUrl + ", headerText=" + headerText + ", skipOffset=" + adSkipOffset + ", webView#=" + getWebViewHash());
            }
        } finally {
            // The TypedArray is recycled even when applying an attribute throws.
            a.recycle();
        }
    }

    public void setAdHeaderText(@NonNull String headerText) {
        adHeaderText = headerText;
    }

    public void setAdSkipOffset(int skipOffset) {
        adSkipOffset = skipOffset;
    }

    /**
     * Asks ScIndexHtmlGenerator for the index page and does all WebView work in its callback. That
     * callback rebuilds the WebView, resolves the ad URL, picks the header text and skip offset,
     * and loads the page with an ScScriptInjector that carries them.
     */
    public void setAdURL(@NonNull final String adUrl) {

        ScIndexHtmlGenerator.generateIndexHtml(getContext(), new ScIndexHtmlGenerator.Listener() {
            @Override
            public void onIndexHtmlAvailable(@NonNull String indexHtml) {
                // The WebView is rebuilt only once the index page is ready, so the previous ad
                // keeps its WebView until then.
                initWebView();

                String cacheBustingAdUrl = adUrl;
                // A value beginning with { passes through untouched. Any other value is replaced
                // by the custom ad tag if one is configured, then gets its macros resolved and a
                // cache-busting value added.
                if(!cacheBustingAdUrl.startsWith("{")) {
                    if(ScConfigurator.getCustomAdTag() != null) {
                        cacheBustingAdUrl = ScConfigurator.getCustomAdTag();
                    }
                    if(cacheBustingAdUrl != null) {
                        cacheBustingAdUrl = resolveAdMakros(cacheBustingAdUrl, getContext());
                        cacheBustingAdUrl = appendCacheBustingToUrl(cacheBustingAdUrl);
                    }
                }

                if(DEBUG) {
                    Log.d(TAG, "will set new adUrl = " + cacheBustingAdUrl + " webView#=" + getWebViewHash());
                }
                if(webView != null) {
                    // A header text from ScConfigurator takes precedence over the view's own; null
                    // means none is configured.
                    String adHeaderTextTmp = ScConfigurator.getCustomAdHeaderText();
                    if(adHeaderTextTmp == null) {
                        adHeaderTextTmp = adHeaderText;
                    }
                    int adSkipOffsetTmp = ScConfigurator.getCustomAdSkipOffset();
                    // For example, a configured offset of 5 is used as it is, while -1 falls back
                    // to the view's value, which is itself -1 unless set.
                    if(adSkipOffsetTmp < 0) {
                        adSkipOffsetTmp = adSkipOffset;
                    }
                    if(cacheBustingAdUrl != null) {
                        // The page is the generated index HTML loaded under a local base URL; the
                        // injector brings in the ad. handleUrl later strips that local host
                        // segment from click-thru targets.
                        webView.setWebViewClient(new ScScriptInjector(getContext(), cacheBustingAdUrl, adHeaderTextTmp, adSkipOffsetTmp));
                        webView.loadDataWithBaseURL("http://localhost", indexHtml, "text/html; charset=utf-8", "UTF-8", null);
                    }
                }
                if(DEBUG) {
                    Log.d(TAG, "new adUrl set webView#=" + getWebViewHash());
                }
            }
        });

        // Runs immediately, before the index page is ready; initWebView clears the flag again when
        // the callback arrives.
        adEnded = false;
    }

    /**
     * Applies the custom ad tag, macros and cache busting to the base URL, then lets ScAdVariants
     * build the request string that goes to setAdURL. setAdURL treats that string by its own
     * first-character rule.
     */
    public void setVariants(@NonNull String adUrl, @NonNull ScAdVariants variants) {
        String customAdTag = ScConfigurator.getCustomAdTag();
        if(customAdTag != null) {
            adUrl = customAdTag;
        }

        adUrl = resolveAdMakros(adUrl, getContext());
        adUrl = appendCacheBustingToUrl(adUrl);
        adUrl = variants.createRequestForUrl(adUrl, getContext());
        setAdURL(adUrl);
    }

    /**
     * Replaces every occurrence of each of the four placeholders. For example, "w=[SCREENWIDTH]"
     * with a screen width of 1080 becomes "w=1080", using the values that ScreenSizeUtil and
     * ScConfigurator return.
     */
    static String resolveAdMakros(@NonNull String adUrl, @NonNull Context context) {
        adUrl = adUrl.replace("[SCREENWIDTH]", String.valueOf(ScreenSizeUtil.getScreenWidth(context)));
        adUrl = adUrl.replace("[SCREENHEIGHT]", String.valueOf(ScreenSizeUtil.getScreenHeight(context)));
        adUrl = adUrl.replace("[BUNDLEPACKAGE]", context.getPackageName());
        adUrl = adUrl.replace("[IDFAID]", ScConfigurator.getAdvertiserId());

        return adUrl;
    }

    /**
     * If the URL has a [CACHEBUSTING] placeholder, every occurrence gets the same random value.
     * Otherwise the value is added as an rnd query parameter.
     */
    static String appendCacheBustingToUrl(@NonNull String adUrlString) {
        // The absolute value of a random int from a generator seeded with the current time in
        // milliseconds.
        String cachebusting_value = ""+Math.abs(new Random((new Date()).getTime()).nextInt());

        if(adUrlString.contains("[CACHEBUSTING]")) {
            adUrlString = adUrlString.replace("[CACHEBUSTING]", cachebusting_value);
        } else {
            //clean previous rnd parameter
            String cachebustingFixedUrl = adUrlString.replaceAll("&rnd=[^&]*","");
            // Example: "a?b=1&rnd=5" first loses "&rnd=5", then gets a fresh rnd appended, giving
            // "a?b=1&rnd=" followed by the new value. An rnd that directly follows "?" is not
            // removed by the pattern above.
            Uri adUri = Uri.parse(cachebustingFixedUrl);
            Uri.Builder builder = adUri.buildUpon();
            builder.appendQueryParameter("rnd", cachebusting_value);
            adUri = builder.build();
            adUrlString = adUri.toString();
        }

        return adUrlString;
    }

    /**
     * Will access {@link ScAdInfo} for the currently running ad asynchronously. An ad has to be fetched before
     * requesting this data. This method will only work on devices running at least on API 19! On different devices
     * the provided listener will not be called. An error message will be logged.
     * */
    public void getAdInfo(@NonNull final ScValueCallback<ScAdInfo> callback) {
        // Posted so that evaluateJavascript runs on the WebView's UI thread.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:SmartPlay(0).getAdInfo();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String result) {
                                try {
                                    // The raw string the script returns is parsed by ScAdInfo; a
                                    // JSON error delivers null to the callback instead.
                                    callback.onReceiveValue(new ScAdInfo(result));
                                } catch (JSONException je) {
                                    je.printStackTrace();
                                    callback.onReceiveValue(null);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "this operation is not supported on devices < KITKAT");
                    }
                }
            });
        }
    }

    //region ad playing control
    private void performVersionHandshake() {
        // Sends the SDK's version string to the page. It is triggered only at ad slot start with
        // extended click-thru on, and the page's answer is only logged.
        if(DEBUG) {
            Log.d(TAG, "performVersionHandshake()  webView#=" + getWebViewHash());
        }
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        webView.evaluateJavascript("javascript:SmartPlay(0).handshakeVersion('1.3.3')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if(DEBUG) {
                                    Log.d(TAG, "performVersionHandshake().onReceiveValue() JS version=" + value);
                                }
                            }
                        });
                    } else {
                        Log.e(TAG, "this operation is not supported on devices < KITKAT");
                    }
                }
            });
        }
    }

    /**
     * Answers a click-thru that onClickThruCallback paused when extended click-thru is on;
     * clickThruRejected is the other answer.
     */
    public void clickThruAccepted() {
        if(DEBUG) {
            Log.d(TAG, "clickThruAccepted()  webView#=" + getWebViewHash());
        }
        // play() posts playAd first; both posts go to the same WebView queue, so the page resumes
        // before it hears the accept.
        play();
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:SmartPlay(0).clickThruAccept()");
                }
            });
        }
    }

    public void clickThruRejected() {
        if(DEBUG) {
            Log.d(TAG, "clickThruRejected()  webView#=" + getWebViewHash());
        }
        play();
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:SmartPlay(0).clickThruRejected()");
                }
            });
        }
    }

    /**
     * The public pause counts as an app pause, so visibility or focus changes never resume it;
     * only play() does.
     */
    public void pause() {
        pause(false);
    }

    /**
     * With pausedByInternal true, the pause can be lifted automatically by
     * onVisibilityChangedInternal. Without a WebView, nothing happens, not even a change to the
     * flags.
     */
    protected void pause(boolean pausedByInternal) {
        if(DEBUG) {
            Log.d(TAG, "Pause called pausedByInternal=" + pausedByInternal + ", webView#=" + getWebViewHash());
        }
        if (webView != null) {
            //Stop checking for the intersections while the ad is paused
            if (intersectionObserver != null) {
                intersectionObserver.pause();
            }
            // Flags are set synchronously so that the visibility and focus handlers see the new
            // state at once, while the script call waits in the UI queue.
            adPaused = true;
            adPausedByInternal = pausedByInternal;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:SmartPlay(0).pauseAd();");
                    }
                    if(DEBUG) {
                        Log.d(TAG, "ad playback paused webView#=" + getWebViewHash());
                    }
                }
            });
        }
    }

    /**
     * Clears both pause flags at once, then on the UI thread calls playAd and restarts
     * intersection checks in the not-paused state. Without a WebView, nothing changes.
     */
    public void play() {
        if(DEBUG) {
            Log.d(TAG, "Play called webView#=" + getWebViewHash());
        }
        if (webView != null) {
            adPaused = false;
            adPausedByInternal = false;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:SmartPlay(0).playAd();");
                        if (intersectionObserver != null) {
                            intersectionObserver.observe(false);
                        }
                        if(DEBUG) {
                            Log.d(TAG, "ad playback resumed webView#=" + getWebViewHash());
                        }
                    }
                }
            });
        }
    }

    /**
     * @return <code>true</code> if an ad is available to be shown.
     */
    public boolean isAdAvailable() {
        return adAvailable;
    }

    /**
     * @return <code>true</code> if the ad is paused.
     */
    public boolean isAdPaused() {
        return adPaused;
    }

    /**
     * @return <code>true</code> if the ad or ad block is finished. This can be used instead of
     * the listener method {@link ScListener#onEndCallback(ScAdView)} if waiting for an ad end
     * is not possible.
     */
    public boolean hasAdEnded() {
        return adEnded;
    }

    /**
     * Releases the observer at once. The WebView is destroyed and the view hidden on the UI
     * thread, and adEnded is set only there, so hasAdEnded can still return false right after this
     * call.
     */
    public void destroyAd() {
        if (intersectionObserver != null) {
            intersectionObserver.pause();
            intersectionObserver = null;
        }
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.destroy();
                        setVisibility(GONE);
                    }
                    adEnded = true;
                    if(DEBUG) {
                        Log.d(TAG, "destroyed webView#=" + getWebViewHash());
                    }
                }
            });
        }
    }

    /**
     * Called from the start callback so that the page grows its container when the ad starts.
     */
    private void expandContainer() {
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:SmartPlay(0).controller.sizeManager.expandContainer();");
                    }
                }
            });
        }
    }
    //endregion

    //region callback
    @NonNull
    final ScJavaScriptProxyListener proxyListener = new ScJavaScriptProxyListener() {
        // The proxy's callbacks keep the playback flags current and forward each event to the
        // listeners; the listener calls run asynchronously, after the flags have changed.
        @Override
        public void onPrefetchCompleteCallback() {
            if(DEBUG) {
                Log.d(TAG, "onPrefetchComplete webView#=" + getWebViewHash());
            }
            // The ad counts as available and unpaused once prefetching is done.
            adAvailable = true;
            adPaused = false;
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onPrefetchComplete(ScAdView.this);
                }
            });
        }

        @Override
        public void onStartCallback() {
            if(DEBUG) {
                Log.d(TAG, "onStartCallback webView#=" + getWebViewHash());
            }
            // The expand call is queued on the WebView before the listeners are told about the
            // start.
            expandContainer();
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onStartCallback(ScAdView.this);
                }
            });
        }

        @Override
        public void onCappedCallback() {
            if(DEBUG) {
                Log.d(TAG, "onCappedCallback webView#=" + getWebViewHash());
            }
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onCappedCallback(ScAdView.this);
                }
            });
        }

        @Override
        public void onEndCallback() {
            if(DEBUG) {
                Log.d(TAG, "onEndCallback webView#=" + getWebViewHash());
            }
            if(intersectionObserver != null) {
                intersectionObserver.pause();
                intersectionObserver = null;
            }
            // Because adPausedByInternal is also set to true, the next visibility or focus gain
            // calls play(), which clears these pause flags again.
            adAvailable = false;
            adPaused = true;
            adEnded = true;
            adPausedByInternal = true; // flag for internal pause
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onEndCallback(ScAdView.this);
                }
            });
        }

        @Override
        public void onClickThruCallback(@Nullable String url, boolean playerHandles) {
            if(DEBUG) {
                Log.d(TAG, "onClickThruCallback url=" + url + ", playerHandles=" + playerHandles + "  webView#=" + getWebViewHash());
            }
            // This is an app-level pause, so only clickThruAccepted, clickThruRejected or play
            // resumes the ad.
            if(ScConfigurator.isUseExtendedClickThru()) {
                pause();
            }

            if(url != null) {
                if(url.startsWith("//")) {
                    url = "https:"+url;
                } else if(!url.startsWith("http")) {
                    url = "https://"+url;
                }
            }

            final String urlToUse = url;
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onClickThru(ScAdView.this, urlToUse);
                }
            });
        }

        @Override
        public void onEventCallback(@NonNull final ScAdInfo adInfo) {
            if(DEBUG) {
                Log.d(TAG, "onEventCallback adInfo=" + adInfo + "  webView#=" + getWebViewHash());
            }
            // The version handshake is sent only at the start of an ad slot, and only with
            // extended click-thru on.
            if (ScConfigurator.isUseExtendedClickThru() && adInfo.getType() == ScAdInfo.Type.ON_AD_SLOT_START) {
                performVersionHandshake();
            }
            // Recorded synchronously, before the listener calls, which run later.
            latestAdInfoType = adInfo.getType();
            callListener(new ListenerCaller() {
                @Override
                public void callListener(ScListener listener) {
                    listener.onEventCallback(ScAdView.this, adInfo);
                }
            });
        }
    };
    //endregion

    //region ad sliding callback
    /**
     * Sets up a swipe in the horizontal direction that lets you animate out the ad.
     *
     * @param enabled <code>false</code> disables the swipe, <code>true</code> enables it with a threshold of 3.
     */
    public void setHorizontalSwipeOutEnabled(boolean enabled) {
        setHorizontalSwipeOutEnabled(enabled, 3);
    }

    /**
     * Acts only on the current WebView. Before a WebView exists, nothing happens, and a later
     * setAdURL builds a new WebView without this touch listener, so it has to be set again.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setHorizontalSwipeOutEnabled(boolean enabled, final int animateOutThreshold) {
        if (enabled && webView != null) {
            webView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The offset is taken before this event's move is applied, so the threshold
                    // test uses the previous position.
                    float absX = Math.abs(ScAdView.this.getX());
                    if (event.getAction() == MotionEvent.ACTION_MOVE && event.getHistorySize() > 0) {
                        // Keeps scrolling parents from taking over the gesture while the ad is
                        // dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);

                        // Moves the view by the distance between this event and the oldest sample
                        // in its history batch.
                        float diffX = event.getX() - event.getHistoricalX(0);
                        ScAdView.this.setX(ScAdView.this.getX() + diffX);

                        // For example, with a width of 900 and the default threshold of 3, the ad
                        // animates out once it is more than 300 pixels off, toward the side its X
                        // sign points to.
                        if (absX > (float) getWidth() / animateOutThreshold) {
                            animateAdOut(ScAdView.this.getX() < 0);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // A release within the threshold slides the view back to X 0.
                        if (absX <= (float) getWidth() / animateOutThreshold) {
                            ScAdView.this.animate().x(0);
                        }
                    }
                    // Returning false leaves the touch to the WebView as well, so the page still
                    // gets the taps.
                    return false;
                }
            });
        } else if (webView != null) {
            webView.setOnTouchListener(null);
        }
    }

    /**
     * Animates the ad out to the left or right side and destroys it afterwards.
     */
    private void animateAdOut(boolean toLeft) {
        if(DEBUG) {
            Log.d(TAG, "ad will be animated out to the " + (toLeft ? "left" : "right") + " webView#=" + getWebViewHash());
        }
        // An app-level pause, so visibility changes during the animation do not resume the ad.
        pause();
        // Slides a full view width off screen; for example, a width of 900 to the left targets X
        // -900.
        float newX = getWidth();
        if (toLeft) {
            newX *= -1;
        }
        animate().x(newX).setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The second phase collapses the view vertically and destroys the ad only when
                // that collapse has finished.
                animate().scaleY(0).setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        destroyAd();
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    //endregion

    private String getWebViewHash() {
        // Used only in log messages to tell WebViews apart across rebuilds.
        return webView != null ? String.valueOf(webView.hashCode()) : "not initialized yet";
    }

    public void addListener(@NonNull ScListener listener) {
        // Waits for the lock if a dispatch is iterating over the set at the moment.
        listenerLock.lock();
        try {
            listeners.add(listener);
        } catch (Throwable t) {
            Log.w(TAG, t);
        } finally {
            listenerLock.unlock();
        }
    }

    public void removeListener(@NonNull ScListener listener) {
        listenerLock.lock();
        try {
            listeners.remove(listener);
        } catch (Throwable t) {
            Log.w(TAG, t);
        } finally {
            listenerLock.unlock();
        }
    }

    private void callListener(ListenerCaller listenerCaller) {
        callListener(listenerCaller, null);
    }

    /**
     * Iterates the listeners under the lock and posts one call per listener to the UI thread. When
     * finishedCallback is given, it is submitted to listenerExecutor after the last posted call
     * has run, or run directly when there are no listeners.
     */
    private void callListener(final ListenerCaller listenerCaller, @Nullable final Runnable finishedCallback) {
        Runnable callListenerRunnable = new Runnable() {
            @Override
            public void run() {
                listenerLock.lock();
                try {
                    final AtomicInteger listenerCallCounter = new AtomicInteger(0);
                    for (final ScListener listener : listeners) {
                        ScAdView.this.post(new Runnable() {
                            @Override
                            public void run() {
                                listenerCaller.callListener(listener);

                                // For example, with two listeners the second call to finish makes
                                // the counter 2, which equals the set size, so the finished
                                // callback is submitted once.
                                if(finishedCallback != null && listenerCallCounter.incrementAndGet() == listeners.size()) {
                                    listenerExecutor.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishedCallback.run();
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // With no listener to wait for, the finished callback runs at once.
                    if (finishedCallback != null && listeners.isEmpty()) {
                        finishedCallback.run();
                    }
                } catch (Throwable t) {
                    Log.w(TAG, t);
                } finally {
                    listenerLock.unlock();
                }
            }
        };
        // From the main thread, the iteration moves to the executor so the UI thread does not wait
        // for the lock; from any other thread it runs in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listenerExecutor.submit(callListenerRunnable);
        } else {
            callListenerRunnable.run();
        }
    }

    // Provides an empty 16px x 9px poster instead of the default video poster.
    class SCWebChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // eraseColor fills the whole bitmap with the video_poster_background colour.
            Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(ContextCompat.getColor(getContext(), R.color.video_poster_background));
            return bitmap;
        }

        /**
         * Gives the page a fresh WebView that is never added to the layout. Its client catches the
         * first URL load, cancels it by returning true, and turns the target into a click-thru.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            WebView newWebView = new WebView(getContext());
            transport.setWebView(newWebView);

            newWebView.setWebViewClient(new WebViewClient() {
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    handleUrl(url);
                    // Returning true stops the popup WebView from loading the page itself.
                    return true;
                }

                @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();
                    if (uri != null) {
                        handleUrl(uri.toString());
                    } else {
                        handleUrl(null);
                    }
                    return true;
                }

                // The URL is handed to the listeners. If none claims it, it is opened in a
                // browser; a null URL is ignored.
                private void handleUrl(@Nullable String url) {
                    if (url == null) {
                        return;
                    }
                    // Relative targets resolve against the local base URL of the index page, so
                    // that host segment is cut out of the link.
                    if (url.contains("localhost/")) {
                        url = url.replace("localhost/", "");
                    }
                    final String targetUrl = url;

                    // A concurrent map, because it is filled on the UI thread and read on the
                    // executor thread.
                    final Map<ScListener, Boolean> resultMap = new ConcurrentHashMap<>();
                    callListener(new ListenerCaller() {
                        @Override
                        public void callListener(ScListener listener) {
                            resultMap.put(listener, listener.onClickThru(ScAdView.this, targetUrl));
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // Any listener that returns true keeps the browser closed; for
                            // example, answers false and true give openUrl false. With no
                            // listeners, the map is empty and the URL opens.
                            boolean openUrl = true;
                            for (Boolean value : resultMap.values()) {
                                if (value) {
                                    openUrl = false;
                                }
                            }

                            if(DEBUG) {
                                Log.d(TAG, "onCreateWindow() url=" + targetUrl + ", openUrl=" + openUrl + "  webView#=" + getWebViewHash());
                            }
                            if (openUrl) {
                                //open this url
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetUrl));
                                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                // A new task is needed because the view's context need not be an
                                // Activity.
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                ContextCompat.startActivity(ScAdView.this.getContext(), browserIntent, null);
                            }
                        }
                    });
                }
            });

            // Hands the popup WebView back to the page that asked for the window.
            resultMsg.sendToTarget();
            return true;
        }
    }
}
