/*
 * Builds the page HTML asynchronously. It gets SDK markup from ScSdkCache, substitutes it into the
 * bundled template and hands the result to the listener.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.support.annotation.NonNull;

class ScIndexHtmlGenerator {

    interface Listener {
        void onIndexHtmlAvailable(@NonNull String htmlContent);
    }

    static void generateIndexHtml(@NonNull final Context context, @NonNull final Listener listener) {
        ScSdkCache.getSDK(context, new ScSdkCache.SdkCacheListener() {
            @Override
            public void onSdkAvailable(@NonNull String sdkHtml) {
                // Because the template is a format string, any literal percent sign in it must be
                // written as %%.
                listener.onIndexHtmlAvailable(String.format(AssetReaderHelper.readFile(context, "smartplay/index.html"), sdkHtml));
            }
        });
    }
}
