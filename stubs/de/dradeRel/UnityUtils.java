package de.dradeRel;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player: a plain view made for the activity that asks first.
 */
public class UnityUtils {
    private static FrameLayout player;

    public static boolean hasUnityPlayer() {
        return player != null;
    }

    public static void createPlayer(Activity activity) {
        if (player == null) {
            player = new FrameLayout(activity);
        }
    }
}
