package de.zenvotor.mobileSDK;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView, keeping every URL loaded, so that the calls into the page can be read in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static final String INTERSECTION_CALL = "javascript:window.observeIntersectionCallback(";
    public final List<String> loadedUrls = new CopyOnWriteArrayList<>();

    @Override
    @Implementation
    public void loadUrl(String url) {
        loadedUrls.add(url);
        super.loadUrl(url);
    }

    /** The calls into the player, without the intersection reports. */
    public static List<String> playerCalls(WebView webView) {
        List<String> calls = new ArrayList<>();
        for (String url : ((RecordingWebView) Shadow.extract(webView)).loadedUrls) {
            if (!url.startsWith(INTERSECTION_CALL)) {
                calls.add(url);
            }
        }
        return calls;
    }

    public static String lastPlayerCall(WebView webView) {
        List<String> calls = playerCalls(webView);
        return calls.get(calls.size() - 1);
    }
}
