package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for the device's Play services advertising ID: one random ID per process, with
 * tracking not limited. Only a test sets the state below.
 */
public class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    /** The user's choice to limit ad tracking. */
    public static boolean limitAdTracking = false;
    /** The state of Play services on the device, a ConnectionResult code. */
    public static int playServicesStatus = ConnectionResult.SUCCESS;

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (playServicesStatus == ConnectionResult.SERVICE_MISSING) {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesRepairableException(playServicesStatus);
        }
        return new Info(ID, limitAdTracking);
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
