/*
 * Package-private callback contract with one method per ad lifecycle signal. Only click-thru and
 * the generic event callback carry data.
 */
package de.zenvotor.mobileSDK;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

interface ScJavaScriptProxyListener {
    void onPrefetchCompleteCallback();
    void onStartCallback();
    void onEndCallback();
    void onClickThruCallback(@Nullable String uri, boolean useExtendedClickThru);
    void onCappedCallback();
    void onEventCallback(@NonNull ScAdInfo adInfo);
}
