/*
 * Sets up the ad player in the WebView once its page has loaded. onPageFinished runs a javascript:
 * URL that calls SmartPlay(0).setup with an object literal built by createSetupOptions from the
 * constructor's values and ScConfigurator's static options, which are read afresh on each page
 * load. Device type, network reachability and display size fall back to values read from the
 * context when no custom value is set.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.json.JSONObject;

/**
 * Once the page has loaded, hands the player its ad request, header text, skip offset and the
 * options of {@link ScConfigurator}.
 */
class ScScriptInjector extends WebViewClient {
    @NonNull
    private final Context context;
    @NonNull
    private final String adUrl;
    @NonNull
    private final String headerText;
    /**
     * Written as a plain number; ZenvotorViewTest expects skipOffset: -1 in the setup string.
     */
    private final int skipOffset;

    ScScriptInjector(@NonNull Context context, @NonNull String adUrl, @NonNull String headerText, int skipOffset) {
        this.context = context;
        this.adUrl = adUrl;
        this.headerText = headerText;
        this.skipOffset = skipOffset;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The options are spliced into the URL as they are, so they must form a valid JavaScript
        // expression; this runs on every finished page load.
        view.loadUrl("javascript:SmartPlay(0).setup(" + createSetupOptions() + ");");
    }

    /**
     * Builds the player's options as a JavaScript object literal. A variants request ("{...}") is
     * an object literal itself and goes in as it is; the behaviour matrix is a fragment of one,
     * ending with a comma.
     */
    @NonNull
    String createSetupOptions() {
        StringBuilder sb = new StringBuilder("{");
        sb.append("adRequest: ").append(adUrl.startsWith("{") ? adUrl : JSONObject.quote(adUrl)).append(", ");
        sb.append("headerText: ").append(JSONObject.quote(headerText)).append(", ");
        sb.append("skipOffset: ").append(skipOffset).append(", ");

        Uri styleSheetUri = ScConfigurator.getCustomStyleSheetUri();
        if (styleSheetUri != null) {
            sb.append("styleSheet: ").append(JSONObject.quote(styleSheetUri.toString())).append(", ");
        }
        String behaviourMatrix = ScConfigurator.getCustomBehaviourMatrix();
        // The matrix brings its own trailing comma, so only a space is added before deviceType.
        if (behaviourMatrix != null) {
            sb.append(behaviourMatrix).append(" ");
        }

        ScConfigurator.DeviceType deviceType = ScConfigurator.getCustomDeviceType();
        if (deviceType == null) {
            deviceType = ScConfigurator.DeviceType.getCurrent(context);
        }
        ScConfigurator.NetworkReachability reachability = ScConfigurator.getCustomNetworkReachability();
        if (reachability == null) {
            reachability = ScConfigurator.NetworkReachability.getCurrent(context);
        }
        int width = ScConfigurator.getCustomDisplayWidth();
        int height = ScConfigurator.getCustomDisplayHeight();
        // Device type and reachability are written through their toString values, inside single
        // quotes.
        sb.append("deviceType: '").append(deviceType).append("', ");
        sb.append("networkReachability: '").append(reachability).append("', ");
        // A negative custom size counts as unset and falls back to the screen's pixels, while 0 is
        // kept; e.g. width -1 on a 1080 px wide screen gives displayWidth: 1080.
        sb.append("displayWidth: ").append(width < 0 ? ScreenSizeUtil.getScreenWidth(context) : width).append(", ");
        // No trailing comma here; each optional entry below starts with ", " instead, so the
        // literal is well formed whether or not they are added.
        sb.append("displayHeight: ").append(height < 0 ? ScreenSizeUtil.getScreenHeight(context) : height);

        // Bitrate 0 is sent; only negative values leave the key out.
        if (ScConfigurator.getCustomDesiredBitrate() >= 0) {
            sb.append(", desiredBitrate: ").append(ScConfigurator.getCustomDesiredBitrate());
        }
        List<String> mimeTypes = ScConfigurator.getCustomDesiredMimeTypes();
        // A null list leaves the key out, while an empty one gives desiredMimeTypes: []; each type
        // is quoted, e.g. ["video/mp4", "video/webm"].
        if (mimeTypes != null) {
            sb.append(", desiredMimeTypes: [");
            for (int i = 0; i < mimeTypes.size(); i++) {
                sb.append(i > 0 ? ", " : "").append(JSONObject.quote(mimeTypes.get(i)));
            }
            sb.append("]");
        }
        return sb.append("}").toString();
    }
}
