/*
 * A callback interface that receives one possibly null value of type T.
 */
package de.zenvotor.mobileSDK;

import android.support.annotation.Nullable;

/**
 * @see android.webkit.ValueCallback
 */
public interface ScValueCallback<T> {
    void onReceiveValue(@Nullable T value);
}
