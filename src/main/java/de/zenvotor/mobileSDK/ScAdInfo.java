/*
 * Turns one JSON event message into a read-only view of an ad event. The required "event" object
 * gives type, issuer and timestamp, and the optional keys of the required "info" object give ad
 * metadata. Each missing info key falls back to -1 for numbers or null for text. All parsing
 * happens in the constructor, and the getters only return fields. toString renders every field and
 * can wrap the type in HTML bold tags.
 */
package de.zenvotor.mobileSDK;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScAdInfo {
    private static final String TAG = ScAdInfo.class.getSimpleName();

    /**
     * Maps each raw event name from the message to a constant. For example, "AdSlotStarted"
     * becomes ON_AD_SLOT_STARTED.
     */
    public enum Type {
        ON_AD_CLICKED("AdClickThru"),
        AD_COMPANIONS_DETECTED("AdCompanionsDetected"),
        ON_AD_ERROR("AdError"),
        ON_AD_FINISHED("AdStopped"),
        ON_AD_FIRST_QUARTILE("AdVideoFirstQuartile"),
        ON_AD_IMPRESSION("AdImpression"),
        ON_AD_LINEARITY_CHANGE("AdLinearChange"),
        ON_AD_MANIFEST_LOADED("AdTagParsed"),
        ON_AD_MID_POINT("AdVideoMidpoint"),
        ON_AD_PAUSED("AdPaused"),
        ON_AD_PLAYBACK_FINISHED("AdVideoComplete"),
        ON_AD_PLAYBACK_START("AdVideoStart"),
        ON_AD_PLAYING("AdPlaying"),
        ON_AD_SCHEDULED("AdLoaded"),
        ON_AD_SKIPPED("AdSkipped"),
        ON_AD_SLOT_COMPLETE("AdSlotComplete"),
        ON_AD_SLOT_FINISHED("AdSlotStopped"),
        ON_AD_SLOT_START("AdSlotStart"),
        ON_AD_SLOT_STARTED("AdSlotStarted"),
        ON_AD_STARTED("AdStarted"),
        ON_AD_THIRD_QUARTILE("AdVideoThirdQuartile");

        final String rawValue;

        Type(@NonNull String rawValue) {
            this.rawValue = rawValue;
        }

        /**
         * Scans all constants in order and returns the first exact, case-sensitive match. An
         * unknown name throws IllegalStateException, which the constructor's JSONException handler
         * does not catch, so it reaches the caller unchanged.
         */
        static Type valueOfRaw(@NonNull String rawValue) {
            for (Type type : Type.values()) {
                if (type.rawValue.equals(rawValue)) {
                    return type;
                }
            }
            throw new IllegalStateException("Type with rawValue " + rawValue + " does not exist!");
        }
    }

    public enum Variant {
        OPENER, COMMERCIAL, BUMPER, SPONSORED, CLOSER
    }

    private Type type;
    private String issuer;
    private Long timestamp;

    /**
     * For the int fields below, -1 means the key was absent from "info". For the String fields,
     * null means the same.
     */
    private int currentClip;
    private int totalClips;
    private int currentCommercial;
    private int totalCommercials;
    private int totalCommercialsDuration;
    private int offset;
    private Variant variant;
    private int duration;
    private String adId;
    private String title;
    private String vendorUrl;
    /**
     * Holds the raw JSON elements of "wrapperTags" in array order, and stays empty when the key is
     * missing.
     */
    private List<Object> wrapperTags = new ArrayList<>();
    private int errorCode;
    private String cid;
    private String gid;

    /**
     * A missing "event" or "info" object, or a missing type, issuer or timestamp, fails
     * construction. The optional info keys never do.
     */
    ScAdInfo(@NonNull String rawData) throws JSONException {
        if (ScAdView.DEBUG) {
            Log.d(TAG, "rawData=" + rawData);
        }
        try {
            JSONObject jsonObject = new JSONObject(rawData);

            JSONObject event = jsonObject.getJSONObject("event");
            this.type = Type.valueOfRaw(event.getString("type"));
            this.issuer = event.getString("issuer");
            this.timestamp = event.getLong("timestamp");

            JSONObject info = jsonObject.getJSONObject("info");
            this.currentClip = getWithDefault(info, "currentClip", -1);
            this.totalClips = getWithDefault(info, "totalClips", -1);
            this.currentCommercial = getWithDefault(info, "currentCommercial", -1);
            this.totalCommercials = getWithDefault(info, "totalCommercials", -1);
            this.totalCommercialsDuration = getWithDefault(info, "totalCommercialsDuration", -1);
            this.offset = getWithDefault(info, "offset", -1);
            // Must equal a constant name exactly, such as "COMMERCIAL". Any other text makes
            // Variant.valueOf throw IllegalArgumentException, which is not caught here.
            this.variant = info.has("variant") ? Variant.valueOf(info.getString("variant")) : null;
            this.duration = getWithDefault(info, "duration", -1);
            this.adId = getWithDefault(info, "adId", null);
            this.title = getWithDefault(info, "title", null);
            // The JSON key is spelled "vendorURL", with URL in upper case, and differs from the
            // field name.
            this.vendorUrl = getWithDefault(info, "vendorURL", null);
            this.errorCode = getWithDefault(info, "errorCode", -1);
            this.cid = getWithDefault(info, "cid", null);
            this.gid = getWithDefault(info, "gid", null);

            if (info.has("wrapperTags")) {
                JSONArray wrapperTagsObject = info.getJSONArray("wrapperTags");
                for (int i = 0; i < wrapperTagsObject.length(); i++) {
                    // Elements are kept as JSONArray returns them, so an entry may be a String, a
                    // number, a JSONObject and so on.
                    this.wrapperTags.add(wrapperTagsObject.get(i));
                }
            }
        } catch (JSONException e) {
            // Rethrows with the raw input and the text of the original exception in the message,
            // so the log shows which payload failed.
            throw new JSONException("Could not construct AdInfo for rawData=" + rawData + ", because of " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T getWithDefault(@NonNull JSONObject jsonObject, @NonNull String key, @Nullable T def) {
        if (jsonObject.has(key)) {
            try {
                return (T)jsonObject.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return def;
    }

    @Nullable
    public Type getType() {
        return type;
    }

    @Nullable
    public String getIssuer() {
        return issuer;
    }

    /**
     * Set on every successful construction, because a missing timestamp fails the constructor.
     */
    public Long getTimestamp() {
        return timestamp;
    }

    public int getCurrentClip() {
        return currentClip;
    }

    public int getTotalClips() {
        return totalClips;
    }

    public int getCurrentCommercial() {
        return currentCommercial;
    }

    public int getTotalCommercials() {
        return totalCommercials;
    }

    public int getTotalCommercialsDuration() {
        return totalCommercialsDuration;
    }

    public int getOffset() {
        return offset;
    }

    @Nullable
    public Variant getVariant() {
        return variant;
    }

    public int getDuration() {
        return duration;
    }

    @Nullable
    public String getAdId() {
        return adId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getVendorUrl() {
        return vendorUrl;
    }

    /**
     * Returns the internal list itself, so a change made by the caller alters this object.
     */
    @NonNull
    public List<Object> getWrapperTags() {
        return wrapperTags;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Nullable
    public String getCid() {
        return cid;
    }

    @Nullable
    public String getGid() {
        return gid;
    }

    @Override
    public String toString() {
        return toString(false);
    }

    /**
     * With boldType true the type reads, for example, "type=<b>ON_AD_STARTED</b>". Otherwise it is
     * plain "type=ON_AD_STARTED".
     */
    public String toString(boolean boldType) {
        String typeStr;
        if (boldType) {
            typeStr = "type=<b>" + type + "</b>";
        } else {
            typeStr = "type=" + type;
        }

        return "ScAdInfo{" +
                typeStr +
                ", issuer='" + issuer + '\'' +
                ", timestamp=" + timestamp +
                ", currentClip=" + currentClip +
                ", totalClips=" + totalClips +
                ", currentCommercial=" + currentCommercial +
                ", totalCommercials=" + totalCommercials +
                ", totalCommercialsDuration=" + totalCommercialsDuration +
                ", offset=" + offset +
                ", variant=" + variant +
                ", duration=" + duration +
                ", adId='" + adId + '\'' +
                ", title='" + title + '\'' +
                ", vendorUrl='" + vendorUrl + '\'' +
                ", wrapperTags=" + wrapperTags +
                ", errorCode=" + errorCode +
                ", cid='" + cid + '\'' +
                ", gid='" + gid + '\'' +
                '}';
    }
}
