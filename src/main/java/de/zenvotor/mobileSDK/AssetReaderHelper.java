package de.zenvotor.mobileSDK;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class AssetReaderHelper {
    private static final String TAG = AssetReaderHelper.class.getSimpleName();

    /**
     * Reads a UTF-8 asset whole. An asset that can't be read gives an empty string and a log entry.
     */
    @NonNull
    static String readFile(@NonNull Context context, @NonNull String path) {
        try (InputStream is = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Could not read asset " + path, e);
            return "";
        }
    }
}
