/*
 * observe is the entry point and checks on the UI thread whether the web view shows any area. If
 * it does, a task repeats every INTERVAL ms on the shared executor. If not, the task is cancelled
 * and at most one throttled report is sent. Each report adds the view's screen offset from its
 * root view to its left and top. It pairs that point with the full screen width and height, not
 * the view's size, and injects them into the page through a javascript: URL.
 */
package de.zenvotor.mobileSDK;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/*
    Periodically reports the web view's position on screen to the page via
    window.observeIntersectionCallback.
 */

class ScIntersectionObserver {
    private static final String TAG = ScIntersectionObserver.class.getSimpleName();

    /**
     * Serves both as the period of the repeating task and as the minimum gap between reports while
     * the view is hidden.
     */
    private static long INTERVAL = 500 /* ms */;

    @NonNull
    private final Context context;
    @Nullable
    private final WebView webView;
    @Nullable
    private ScheduledFuture future = null;
    @NonNull
    private final ScheduledExecutorService executor;
    /**
     * A value of 0 means the view was visible at the last check. Otherwise it holds the time of
     * the last hidden-state report, in milliseconds.
     */
    private long lastInvisibleCheckTime = 0L;

    ScIntersectionObserver(@NonNull Context context, @Nullable WebView webView, @NonNull ScheduledExecutorService executor) {
        this.context = context;
        this.webView = webView;
        this.executor = executor;
    }

    /**
     * Does nothing when a task is already scheduled, so repeated observe calls while visible keep
     * a single schedule.
     */
    private void resume() {
        if (this.future == null) {
            this.future = executor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    checkVisibility();
                }
            }, 0, INTERVAL, TimeUnit.MILLISECONDS);
        }
    }

    void pause() {
        if (this.future != null) {
            this.future.cancel(true);
            this.future = null;
        }
    }

    /**
     * A paused ad stops the periodic reports at once, without inspecting the view.
     */
    void observe(boolean adPaused) {
        if (adPaused) {
            pause();
        } else {
            if (this.webView != null) {
                this.webView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            Rect tmpRect = new Rect();
                            // so webView is still visible here
                            if (webView.getGlobalVisibleRect(tmpRect)) {
                                // Clearing the timestamp means that if the view is hidden again
                                // later, the first hidden check reports immediately.
                                lastInvisibleCheckTime = 0L;
                                resume();
                            // so webView is not visible at all
                            } else {
                                pause();
                                long currentTime = new Date().getTime();
                                // Throttles the hidden-state reports. For example, calls at 1000,
                                // 1200 and 1600 ms report at 1000 and 1600 only.
                                if (currentTime >= lastInvisibleCheckTime + INTERVAL) {
                                    lastInvisibleCheckTime = currentTime;
                                    checkVisibility();
                                }
                            }
                        }
                    }
                });
            }
        }
    }



    /**
     * Runs on the executor thread when reached from the periodic task, and on the UI thread when
     * reached from the hidden branch of observe. The script itself is always posted to the UI
     * thread.
     */
    private void checkVisibility() {
        if (this.webView != null) {
            final Point webViewPoint = new Point(this.webView.getLeft(), this.webView.getTop());
            Point rootViewPoint = convertPoint(webViewPoint, this.webView, this.webView.getRootView());
            observeIntersectionCallback(rootViewPoint.x, rootViewPoint.y, ScreenSizeUtil.getScreenWidth(this.context), ScreenSizeUtil.getScreenHeight(this.context));
        }
    }

    /**
     * Adds the difference in screen location between the two views to the given point. For
     * example, with fromView at screen y 300, toView at y 50 and a point y of 250, the result y is
     * 300 - 50 + 250 = 500.
     */
    private Point convertPoint(@NonNull Point webViewPoint, @NonNull View fromView, @NonNull View toView) {
        int[] fromViewCoord = new int[2];
        int[] toViewCoord = new int[2];
        fromView.getLocationOnScreen(fromViewCoord);
        toView.getLocationOnScreen(toViewCoord);
        return new Point(fromViewCoord[0] - toViewCoord[0] + webViewPoint.x, fromViewCoord[1] - toViewCoord[1] + webViewPoint.y);
    }

    private void observeIntersectionCallback(final int x, final int y, final int width, final int height) {
        if (this.webView != null) {
            this.webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (ScAdView.DEBUG) {
                            Log.v(TAG, "x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + " webView#=" + webView.hashCode());
                        }

                        // Locale.ENGLISH keeps the %d digits in ASCII. Note that top receives y
                        // and left receives x.
                        webView.loadUrl(String.format(Locale.ENGLISH, "javascript:window.observeIntersectionCallback([{boundingClientRect: {top: %d, left: %d, width: %d, height: %d}}])", y, x, width, height));
                    }
                }
            });
        }
    }
}
