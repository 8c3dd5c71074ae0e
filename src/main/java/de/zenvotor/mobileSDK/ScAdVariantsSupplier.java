package de.zenvotor.mobileSDK;

import android.support.annotation.Nullable;

/**
 * Supplies the variants that wrap the ad mapped to a second, or null for the plain ad.
 */
public interface ScAdVariantsSupplier {
    @Nullable
    ScAdVariants getVariantForSecond(long second);
}
