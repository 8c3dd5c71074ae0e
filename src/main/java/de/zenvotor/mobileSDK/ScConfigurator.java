/*
 * Public static setters store values in static fields, and mostly package-private getters return
 * them, so every setting applies to the whole process. For an int setting, -1 means no custom
 * value. For a reference setting, null means the same, except advertiserId, which starts as "0".
 * The nested enums print lower-case names and can detect the current device type from a string
 * resource and the network type from ConnectivityManager.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

/**
 * This class holds static configuration options for the SDK.
 */
public class ScConfigurator {

    public enum DeviceType {
        MOBILE, TABLET, DESKTOP, TV;
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        @NonNull
        public static DeviceType getCurrent(@NonNull Context context) {
            return DeviceType.valueOf(context.getString(R.string.device_type));
        }
    }

    public enum NetworkReachability {
        WWAN, WIFI, UNREACHABLE;
        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        @NonNull
        public static NetworkReachability getCurrent(@NonNull Context context) {
            NetworkReachability reachability = NetworkReachability.UNREACHABLE;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    int networkType = activeNetwork.getType();
                    if (networkType == ConnectivityManager.TYPE_WIFI) {
                        reachability = NetworkReachability.WIFI;
                    } else if (networkType == ConnectivityManager.TYPE_MOBILE){
                        reachability = NetworkReachability.WWAN;
                    }
                }
            }

            return reachability;
        }
    }

    @Nullable
    private static Uri customStyleSheetUri = null;
    @NonNull
    private static String advertiserId = "0";
    @Nullable
    private static String customBehaviourMatrix = null;
    private static boolean useExtendedClickThru = false;
    @Nullable
    private static DeviceType customDeviceType = null;
    @Nullable
    private static NetworkReachability customNetworkReachability = null;
    private static int customDisplayWidth = -1;
    private static int customDisplayHeight = -1;
    private static int customDesiredBitrate = -1;
    @Nullable
    private static String customAdHeaderText = null;
    private static int customSkipOffset = -1;
    @Nullable
    private static String customAdTag = null;

    @Nullable
    private static List<String> customDesiredMimeTypes;

    /**
     * All state is static, so instances carry nothing.
     */
    public ScConfigurator() {
    }

    public static void setCustomStyleSheetUri(@Nullable Uri uri) {
        ScConfigurator.customStyleSheetUri = uri;
    }

    @Nullable
    static Uri getCustomStyleSheetUri() {
        return ScConfigurator.customStyleSheetUri;
    }

    public static void setAdvertiserId(@NonNull String advertiserId) {
        ScConfigurator.advertiserId = advertiserId;
    }

    @NonNull
    static String getAdvertiserId() {
        return advertiserId;
    }

    public static void setCustomBehaviourMatrix(@Nullable String customBehaviourMatrix) {
        ScConfigurator.customBehaviourMatrix = customBehaviourMatrix;
    }

    @Nullable
    static String getCustomBehaviourMatrix() {
        return ScConfigurator.customBehaviourMatrix;
    }

    public static void useExtendedClickThru(boolean useExtendedClickThru) {
        ScConfigurator.useExtendedClickThru = useExtendedClickThru;
    }

    static boolean isUseExtendedClickThru() {
        return ScConfigurator.useExtendedClickThru;
    }

    public static void setCustomDeviceType(@Nullable DeviceType customDeviceType) {
        ScConfigurator.customDeviceType = customDeviceType;
    }

    @Nullable
    static DeviceType getCustomDeviceType() {
        return ScConfigurator.customDeviceType;
    }

    public static void setCustomNetworkReachability(@Nullable NetworkReachability customNetworkReachability) {
        ScConfigurator.customNetworkReachability = customNetworkReachability;
    }

    @Nullable
    static NetworkReachability getCustomNetworkReachability() {
        return ScConfigurator.customNetworkReachability;
    }

    public static void setCustomDisplayWidth(int customDisplayWidth) {
        ScConfigurator.customDisplayWidth = customDisplayWidth;
    }

    static int getCustomDisplayWidth() {
        return ScConfigurator.customDisplayWidth;
    }

    public static void setCustomDisplayHeight(int customDisplayHeight) {
        ScConfigurator.customDisplayHeight = customDisplayHeight;
    }

    static int getCustomDisplayHeight() {
        return ScConfigurator.customDisplayHeight;
    }

    public static void setCustomDesiredBitrate(int customDesiredBitrate) {
        ScConfigurator.customDesiredBitrate = customDesiredBitrate;
    }

    static int getCustomDesiredBitrate() {
        return ScConfigurator.customDesiredBitrate;
    }

    public static void setCustomAdHeaderText(@Nullable String customAdHeaderText) {
        ScConfigurator.customAdHeaderText = customAdHeaderText;
    }

    @Nullable
    static String getCustomAdHeaderText() {
        return ScConfigurator.customAdHeaderText;
    }

    public static void setCustomAdSkipOffset(int customSkipOffset) {
        ScConfigurator.customSkipOffset = customSkipOffset;
    }

    static int getCustomAdSkipOffset() {
        return ScConfigurator.customSkipOffset;
    }

    /**
     * The only setter here that is not public, so only code in this package can set the ad tag.
     */
    static void setCustomAdTag(@Nullable String customAdTag) {
        ScConfigurator.customAdTag = customAdTag;
    }

    @Nullable
    static String getCustomAdTag() {
        return ScConfigurator.customAdTag;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through the getter.
     */
    public static void setCustomDesiredMimeTypes(@Nullable List<String> mimeTypes) {
        ScConfigurator.customDesiredMimeTypes = mimeTypes;
    }

    @Nullable
    public static List<String> getCustomDesiredMimeTypes() {
        return ScConfigurator.customDesiredMimeTypes;
    }

}
