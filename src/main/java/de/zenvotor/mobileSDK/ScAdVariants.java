/*
 * Holds optional opener, closer and bumper media URLs. It turns an ad tag URL into an
 * object-literal request string that lists each non-empty variant and then the tag.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class ScAdVariants {
    @Nullable
    private final String opener;
    @Nullable
    private final String closer;
    @Nullable
    private final String bumper;

    public ScAdVariants(@Nullable String opener, @Nullable String closer, @Nullable String bumper) {
        this.opener = opener;
        this.closer = closer;
        this.bumper = bumper;
    }

    public String createRequestForUrl(@NonNull String url, @NonNull Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        if (opener != null && !opener.isEmpty()) {
            sb.append("opener: { progressive: '").append(opener).append("' },");
        }
        if (closer != null && !closer.isEmpty()) {
            sb.append("closer: { progressive: '").append(closer).append("' },");
        }
        if (bumper != null && !bumper.isEmpty()) {
            sb.append("bumper: { progressive: '").append(bumper).append("' },");
        }
        // The tag first has its macros resolved and then cache-busting added. Each variant entry
        // ends with a comma, so the tag always closes the object. With only closer "c.mp4" set,
        // the result is "{closer: { progressive: 'c.mp4' },tag: '...'}".
        sb.append("tag: '").append(ScAdView.appendCacheBustingToUrl(ScAdView.resolveAdMakros(url, context))).append("'}");

        return sb.toString();
    }
}
